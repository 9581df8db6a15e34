/*
 * Shows one distributor order's detail. It reads the order number from the fragment arguments and
 * sends it to the order-info endpoint once the views are bound. It then fills the price, income,
 * shop, order number and four timestamps from the response. The goods are listed through an
 * anonymous OrderDetailGoodsAdapter that reads straight from the parsed OrderDetail, so the list
 * appears only after a successful reply.
 */
package com.bravivan.yicloudstore.distributor.order;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.distributor.order.adapter.OrderDetailGoodsAdapter;
import com.bravivan.yicloudstore.distributor.order.entity.OrderDetail;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.view.InnerListView;

/**
 * 订单详情
 */
public class OrderDetailFragment extends BaseNotifyFragment {
    private InnerListView orderDetailList;//订单商品列表
    private TextView orderAmount;//订单总价
    private TextView orderIncome;//订单收入
    private TextView shopKeeperName;//下级店主名称
    private TextView shopKeeperPhone;//下级店主电话
    private TextView shopAddress;//下级店主地址
    private TextView orderCode;//订单编号
    private TextView orderTimeOne;//订单下单时间
    private TextView orderTimeTwo;//订单支付时间
    private TextView orderTimeThree;//订单发出时间
    private TextView orderTimeFour;//订单签收时间

    /**
     * Set only from the "orderNumber" argument in init, and stays null when the fragment is opened
     * without that argument.
     */
    private String orderNumber;//订单编号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so that orderNumber is in place before findViews starts the request.
        init();
        setContentView(R.layout.fragment_order_detail);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) orderNumber = bundle.getString("orderNumber");
    }

    @Override
    protected void findViews() {
        orderDetailList = findViewById(R.id.order_detail_list);
        orderAmount = findViewById(R.id.order_detail_amount);
        orderIncome = findViewById(R.id.order_detail_income);
        shopKeeperName = findViewById(R.id.order_detail_shop_name);
        shopKeeperPhone = findViewById(R.id.order_detail_shop_phone);
        shopAddress = findViewById(R.id.order_detail_shop_address);
        orderCode = findViewById(R.id.order_detail_number);
        orderTimeOne = findViewById(R.id.order_detail_time_1);
        orderTimeTwo = findViewById(R.id.order_detail_time_2);
        orderTimeThree = findViewById(R.id.order_detail_time_3);
        orderTimeFour = findViewById(R.id.order_detail_time_4);
        // The request is fired here, after every view field is assigned, because onSuccess writes
        // into those fields directly.
        getOderDetail();
    }

    /**
     * 订单详情
     */
    private void getOderDetail() {
        // A GET request with the single orderNumber parameter; only onSuccess acts on the reply.
        request(RequestBuilder.get().url("https://store-api.example/report/findOrderInfo").addParameter("orderNumber", orderNumber), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable t) {

            }

            @Override
            public void onSuccess(Response response) {
                // A reply the server marks as unsuccessful shows its message as a toast and leaves
                // the views as they were.
                if (response.isSuccess()) {
                    final OrderDetail orderDetail = response.convertDataToObject(OrderDetail.class);
                    // Total and income get fixed labels, e.g. a total of 128 shows as 订单总价:128 and
                    // a profit of 12 as 收入:12.
                    final String orderAmountStr = "订单总价:" + orderDetail.getOrder().getTotalAmount();
                    final String orderIncomeStr = "收入:" + orderDetail.getOrder().getOrgProfit();
                    orderAmount.setText(orderAmountStr);
                    orderIncome.setText(orderIncomeStr);
                    shopKeeperName.setText(orderDetail.getOrder().getStoreName());
                    shopKeeperPhone.setText(orderDetail.getOrder().getStorePhone());
                    shopAddress.setText(orderDetail.getOrder().getStoreAddress());
                    orderCode.setText(orderDetail.getOrder().getNumber());
                    // The four time rows are, in order, the add, pay, send and delivery times,
                    // each formatted by DateUtils.getTimeString.
                    orderTimeOne.setText(DateUtils.getTimeString(orderDetail.getOrder().getAddTime()));
                    orderTimeTwo.setText(DateUtils.getTimeString(orderDetail.getOrder().getPayTime()));
                    orderTimeThree.setText(DateUtils.getTimeString(orderDetail.getOrder().getSendTime()));
                    orderTimeFour.setText(DateUtils.getTimeString(orderDetail.getOrder().getDeliveryTime()));
                    // The adapter keeps no copy of its own: count and items are read from
                    // orderDetail's commodity list on each call, and its context is the hosting
                    // activity.
                    orderDetailList.setAdapter(new OrderDetailGoodsAdapter() {
                        @Override
                        public Context getContext() {
                            return getActivity();
                        }

                        @Override
                        public int getCount() {
                            return orderDetail.getOrderCommodity().size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return orderDetail.getOrderCommodity().get(position);
                        }
                    });
                } else
                    ToastUtil.show(response.getMessage());
            }
        });
    }
}
