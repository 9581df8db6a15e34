/*
 * Shows a paged list of the current user's orders filtered by one status, with action buttons on
 * each order. newInstance stores the status in the arguments, onCreate reads it through initData
 * and builds the adapter, and findViews then attaches that adapter and wires swipe-to-refresh and
 * load-more. Every onResume calls refresh, which clears the list and asks getNextPage for page 1;
 * each page requests 10 orders and appends them to orderList, which the adapter reads. The buttons
 * built in initManageLayout open a confirmation dialog, send a request, notify the
 * OnOrderStateChangeListener on success and reload from page 1.
 */
package com.bravivan.yicloudstore.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.API;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyListAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.money.PayInfo;
import com.bravivan.yicloudstore.order.model.Order;
import com.bravivan.yicloudstore.pay.PayFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.share.ShareUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PageLoadView through refresh, getNextPage, startLoading and finishLoading, which the
 * request callbacks below call in that order of use.
 */
public class CommonOrderFragment extends BaseNotifyFragment implements PageLoadView {

    private RefreshableRecyclerView mRefreshRlv;

    /**
     * Last page number requested. refresh sets it to 0 so that the first getNextPage sends 1.
     * startLoading and onSuccess treat 1 as the first page.
     */
    private int pageNo = 1;

    /**
     * Status filter taken from the "orderState" argument; -3 stays when there are no arguments. A
     * value of 0 also makes findViews show the tip view.
     */
    private int mState = -3;
    private RecyclerView.Adapter adapter;
    private List<Order> orderList = new ArrayList<>();

    private int isWholesale = 0; // 0-零售，1-批发


    /**
     * Called after a cancel, delete or receive request succeeds. The success handlers call it
     * directly, so it has to be set before any of those actions can complete.
     */
    private OnOrderStateChangeListener mListener;

    public void setOnOrderStateChangeListener(OnOrderStateChangeListener mListener) {
        this.mListener = mListener;
    }

    public interface OnOrderStateChangeListener {

        /**
         * Receives "cancel", "delete" or "receive", matching the action that succeeded in this
         * class.
         */
        void orderStateChange(String type);

    }

    /**
     * The status goes under the "orderState" key, which initData reads back in onCreate.
     */
    public static CommonOrderFragment newInstance(int orderState) {
        Bundle args = new Bundle();
        args.putInt("orderState", orderState);
        CommonOrderFragment fragment = new CommonOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, because findViews reads mState and attaches the adapter that
        // initData creates.
        initData();
        setContentView(R.layout.fragment_common_order);
        setEmptyLayoutId(R.layout.fragment_orders_empty);
        findViews();

        // The wholesale flag depends on the host activity: a ContainerActivity means retail (0)
        // and any other activity means wholesale (1). With no activity the flag stays 0. It is set
        // before onResume triggers the first request that sends it.
        FragmentActivity fm = getActivity();
        if (fm == null) {
            return;
        }
        if (fm instanceof ContainerActivity) {
            // 零售
            isWholesale = 0;
        } else {
            // 批发
            isWholesale = 1;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the list reloads from page 1.
        refresh();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mState = bundle.getInt("orderState");
        }
        // Each row binds one element of orderList by position, so the count and the bound data
        // come from the same list.
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(final EasyViewHolder holder, int position) {
                final Order order = orderList.get(position);

                // The id is stored as a String because showOrderDetailListener casts the tag back
                // to String.
                holder.itemView.setTag("" + order.getId());
                holder.itemView.setOnClickListener(showOrderDetailListener);

                String number = "订单编号:" + order.getNumber();
                holder.getTextView(R.id.item_order_number).setText(number);
                holder.getTextView(R.id.item_order_state).setText(Order.getOrderState(order));
                holder.getTextView(R.id.item_order_store_whossale).setText(order.isWholesale() ? "批发" : "零售");

                // Sums item quantities for the summary text. For example, items with num 2 and 3
                // give "共5件商品 合计：". A null item list gives 0.
                int totalCount = 0;
                if (order.getItems() != null) {
                    for (Order.Goods goods : order.getItems()) {
                        totalCount += goods.getNum();
                    }
                }
                String orderCount = "共" + totalCount + "件商品 合计：";
                holder.getTextView(R.id.item_order_store_count).setText(orderCount);
                holder.getTextView(R.id.item_order_store_price).setText(Utils.getRMBMoneyString(order.getTotalAmount()));

                InnerListView lv = holder.getView(R.id.item_order_store_list);
                // A tap on the nested goods list is forwarded to the row's own click handler, so
                // both open the same order detail.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showOrderDetailListener.onClick(holder.itemView);
                    }
                });
                lv.setAdapter(new EasyListAdapter<Order.Goods>(getContext(), R.layout.list_item_order_product, order.getItems()) {
                    @Override
                    public void convert(int position, EasyViewHolder holder, Order.Goods buyProduct) {
                        ImageView iv = holder.getImageView(R.id.item_cart_buy_product_image);
                        // Shows only the first image of each product.
                        ImageLoadUtils.loadImage(getContext(), buyProduct.getImageList().get(0), iv);
                        holder.getTextView(R.id.item_cart_buy_product_name).setText(buyProduct.getName());
                        holder.getTextView(R.id.item_cart_buy_product_price).setText(Utils.getRMBMoneyString(buyProduct.getPrice()));
                        String count = "x" + buyProduct.getNum();
                        holder.getTextView(R.id.item_cart_buy_product_count).setText(count);
                    }
                });

                LinearLayout llMangeLayout = holder.getView(R.id.item_order_manage);
                // The buttons are rebuilt on every bind because recycled rows may still hold the
                // buttons of a different order.
                initManageLayout(llMangeLayout, order);

            }

            @Override
            public int getItemCount() {
                return orderList.size();
            }

            @Override
            public int getItemLayout(int type) {
                return R.layout.list_item_order_store;
            }

        };

    }

    /**
     * Opens the detail screen for the order id stored as the clicked row's tag.
     */
    private View.OnClickListener showOrderDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderDetailFragment.showDetail(getContext(), (String) v.getTag());
        }
    };

    @Override
    protected void findViews() {
        // The tip view is visible only for the status-0 list.
        if (mState == 0) {
            findView(R.id.tv_sales_order_tip).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.tv_sales_order_tip).setVisibility(View.GONE);
        }
        mRefreshRlv = findView(R.id.rv_sales_order);
        mRefreshRlv.getRecyclerView().setVerticalScrollBarEnabled(false);

        mRefreshRlv.getRecyclerView().setAdapter(adapter);

        mRefreshRlv.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mRefreshRlv.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

    }

    @Override
    public void refresh() {
        // Resets to 0 so that getNextPage's increment requests page 1. Clearing the list and
        // notifying first empties the screen before the response arrives.
        pageNo = 0;
        orderList.clear();
        adapter.notifyDataSetChanged();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // The counter advances before the request is sent, so the callbacks see the page that is
        // in flight.
        pageNo++;
        request(RequestBuilder.get()
                .url("https://shop.example/order/list")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "10")
                .addParameter("status", mState == -3 ? "" : "" + mState) //-3是全部
                .addParameter("userId", AppUser.getUser().getId())
                .addParameter("isWholesale", "" + isWholesale), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // A failed request stops load-more and shows the empty layout.
                mRefreshRlv.setCanLoadMore(false);
                loadingEmpty("");
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    List<Order> dataList = result.convertDataToList(Order.class);
                    // Two refreshes can overlap (a page's onResume and its selection after a change).
                    if (pageNo == 1) orderList.clear();
                    orderList.addAll(dataList);
                    // A page shorter than the page size of 10 is treated as the last one. For
                    // example, 7 results disable load-more. Exactly 10 results allow another
                    // request, which may return nothing.
                    if (dataList.size() < 10) {
                        mRefreshRlv.setCanLoadMore(false);
                    } else {
                        mRefreshRlv.setCanLoadMore(true);
                    }

                    // The empty layout is shown only when the whole accumulated list is empty, not
                    // when a later page comes back short.
                    if (orderList.isEmpty()) {
                        loadingEmpty("");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    mRefreshRlv.setCanLoadMore(false);
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page turns on the swipe spinner and hides the empty view. Later pages
        // leave both unchanged.
        if (pageNo == 1) {
            mRefreshRlv.getSwipeRefreshLayout().setRefreshing(true);
            getEmptyView().setVisibility(View.GONE);
        }

    }

    @Override
    public void finishLoading() {
        // Called on both success and failure, so the loading indicator stops either way.
        mRefreshRlv.complete();
    }

    /**
     * 初始化底部按钮布局
     */
    private void initManageLayout(LinearLayout llMangeLayout, final Order order) {
        // The buttons depend on the status: 0 gets three buttons, 2 gets one, and -2, -1 and 3
        // each get a delete button. Any other status adds none, and the layout is then hidden.
        int orderState = order.getStatus();
        // The layout may be recycled from another row, so its old buttons are removed first.
        llMangeLayout.removeAllViews();
        switch (orderState) {
            case -2:
                llMangeLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_solid_main_color, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(order.getId());
                    }
                }));
                break;
            case -1:
                llMangeLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_solid_main_color, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(order.getId());
                    }
                }));
                break;
            case 0: //待支付
                // 找人代付
                llMangeLayout.addView(newManageButton("找人代付", R.drawable.shape_e7e7e7_corners_3dp, R.color.text_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the order number and the formatted total so another person can
                        // pay.
                        ShareUtils.getInstance().sharePay(getBaseActivity(), order.getNumber(), Utils.getMoneyString(order.getTotalAmount()));
                    }
                }));
                // 取消订单
                llMangeLayout.addView(newManageButton("取消订单", R.drawable.selector_rec_round_border_orange, R.color.common_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(order.getId()); // 取消订单
                    }
                }));
                // 去付款
                llMangeLayout.addView(newManageButton("去付款", R.drawable.selector_rec_round_solid_main_color, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts payment for this order's number and total. The extra info array
                        // holds the number and the amount followed by "元".
                        PayFragment.pay(CommonOrderFragment.this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                                .setOrderNumber(order.getNumber())
                                .setAmount(order.getTotalAmount())
                                .setDaifuInfo(new String[]{order.getNumber(), Utils.getMoneyString(order.getTotalAmount()) + "元"}));
                    }
                }));
                break;
            case 2: //待收货
                llMangeLayout.addView(newManageButton("确认收货", R.drawable.selector_rec_round_solid_main_color, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receiveOrder(order.getId());
                    }
                }));
                break;
            case 3:
                llMangeLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_solid_main_color, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(order.getId());
                    }
                }));
                break;
        }

        // The bar is hidden when no button was added, so statuses without actions take no space.
        if (llMangeLayout.getChildCount() > 0) {
            llMangeLayout.setVisibility(View.VISIBLE);
        } else {
            llMangeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one action button: 30dp high with a 4dp margin on every side, at least 76dp wide,
     * with centred 12sp text. bgResId is a drawable and resId is a colour resource.
     */
    private TextView newManageButton(String text, int bgResId, int resId, View.OnClickListener listener) {
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(30));
        para.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));

        TextView manageItem = new TextView(getActivity());
        manageItem.setLayoutParams(para);
        manageItem.setPadding(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(3), 0);
        manageItem.setGravity(Gravity.CENTER);
        manageItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        manageItem.setMinWidth(ScreenUtil.dip2px(76));
        manageItem.setBackgroundResource(bgResId);
        manageItem.setTextColor(getResources().getColor(resId));
        manageItem.setOnClickListener(listener);
        manageItem.setText(text);
        return manageItem;
    }

    private void cancelOrder(final String orderId) {
        // Only clickNegativeButton sends the cancel request; clickPositiveButton does nothing.
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定取消该订单？", "取消", "确定", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                cancelOrderRequest(orderId);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void cancelOrderRequest(String orderId) {
        // Sends the cancel request with the order id. A failure does nothing on screen. On success
        // it shows a toast, notifies the listener with "cancel" and reloads the list; otherwise it
        // shows the server's message.
        request(RequestBuilder.get().url(API.order.order_cancel).addParameter("id", orderId), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    ToastUtil.show("取消订单成功");
                    mListener.orderStateChange("cancel");
                    refresh();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    private void deleteOrder(final String orderId) {
        // Same dialog pattern as cancelOrder: only clickNegativeButton goes on to
        // deleteOrderRequest.
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认删除订单?", "取消", "确认", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                deleteOrderRequest(orderId);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void deleteOrderRequest(String orderId) {
        // Unlike cancel and receive, the delete request also sends the current user's id.
        request(RequestBuilder.get().url(API.order.order_delete)
                .addParameter("id", orderId).addParameter("userId", AppUser.getUser().getId()), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    ToastUtil.show("删除订单成功");
                    mListener.orderStateChange("delete");
                    refresh();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }


    private void receiveOrder(final String orderId) {
        // Only clickNegativeButton confirms receipt and sends the request.
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认已收到购买的商品？", "取消", "确认", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                receiveOrderRequest(orderId);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void receiveOrderRequest(String orderId) {
        // On success it shows a toast, notifies the listener with "receive" and reloads from page
        // 1. A failure does nothing on screen.
        request(RequestBuilder.get().url(API.order.order_received).addParameter("id", orderId), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    ToastUtil.show("确认收货成功");
                    mListener.orderStateChange("receive");
                    refresh();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

}
