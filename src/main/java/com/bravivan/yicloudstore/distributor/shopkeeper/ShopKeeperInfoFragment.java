/*
 * Shows the detail page for one store or team member. The store id arrives in the fragment
 * arguments, and findViews binds the views and then fetches the store detail with a GET. The
 * success callback fills the avatar, name, join date, sales figures and six order-status counts,
 * and keeps the parsed ShopKeeperInfo so a tap on the info row can open CloudStoreInfoFragment
 * with contact fields. A response flagged unsuccessful only shows the server message as a toast.
 */
package com.bravivan.yicloudstore.distributor.shopkeeper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.distributor.shopkeeper.entity.ShopKeeperInfo;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.setting.CloudStoreInfoFragment;

/**
 * 功能：店主或团队详情
 */

public class ShopKeeperInfoFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Avatar, loaded as a circular image; the TextViews below receive the name, join date, sales
     * count, sales total, income and six order counts, all from one response.
     */
    private ImageView shopKeeperHead;
    private TextView shopKeeperName;
    private TextView shopKeeperAddTime;
    private TextView shopKeeperSales;
    private TextView shopKeeperValue;
    private TextView shopKeeperIncome;
    private TextView shopKeeperPayOne;
    private TextView shopKeeperPayTwo;
    private TextView shopKeeperPayThree;
    private TextView shopKeeperPayFour;
    private TextView shopKeeperPayFive;
    private TextView shopKeeperPaySix;

    /**
     * Id of the store to show, read from the "storeId" argument; it stays 0 when no arguments were
     * supplied, and it is sent as a string query parameter.
     */
    private int storeId;
    /**
     * Last successfully parsed detail; it stays null until a request succeeds.
     */
    private ShopKeeperInfo shopKeeperInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before findViews runs, because findViews starts the request that
        // sends storeId.
        init();
        setContentView(R.layout.fragment_shopkeeper_info);
        findViews();
    }

    private void init() {
        Bundle bundle=getArguments();
        if (bundle!=null){
            storeId=bundle.getInt("storeId");
        }
    }

    @Override
    protected void findViews() {
        findViewById(R.id.shop_keeper_info_layout).setOnClickListener(this);
        shopKeeperHead= findViewById(R.id.shop_keeper_head);
        shopKeeperName= findViewById(R.id.shop_keeper_name);
        shopKeeperAddTime= findViewById(R.id.shop_keeper_add_time);
        shopKeeperSales= findViewById(R.id.shop_keeper_sales);
        shopKeeperValue= findViewById(R.id.shop_keeper_value);
        shopKeeperIncome= findViewById(R.id.shop_keeper_income);
        shopKeeperPayOne= findViewById(R.id.shop_keeper_pay_1);
        shopKeeperPayTwo= findViewById(R.id.shop_keeper_pay_2);
        shopKeeperPayThree= findViewById(R.id.shop_keeper_pay_3);
        shopKeeperPayFour= findViewById(R.id.shop_keeper_pay_4);
        shopKeeperPayFive= findViewById(R.id.shop_keeper_pay_5);
        shopKeeperPaySix= findViewById(R.id.shop_keeper_pay_6);

        getShopKeeperInfo();
    }

    private void getShopKeeperInfo(){
        request(RequestBuilder.get()
                .url("https://shop.example/store/detail")
                .addParameter("storeId",storeId+""), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()){
                    // The response data is mapped onto ShopKeeperInfo and stored in the field, so
                    // onClick can reuse it as well as the view binding below.
                    shopKeeperInfo=result.convertDataToObject(ShopKeeperInfo.class);
                    ImageLoadUtils.loadCircleImage(getContext(),shopKeeperInfo.getHead(),shopKeeperHead);
                    shopKeeperName.setText(shopKeeperInfo.getName());
                    // The join time is a fixed label followed by DateUtils' text for the raw
                    // addTime value.
                    String addTimeStr="加入时间："+ DateUtils.getDateString(shopKeeperInfo.getAddTime());
                    shopKeeperAddTime.setText(addTimeStr);
                    String totalCountStr=shopKeeperInfo.getTotalCount()+"";
                    shopKeeperSales.setText(totalCountStr);
                    // The sales total and income go through the shared money formatter; plain
                    // counts are turned into text by concatenation because setText with an int
                    // would be taken as a resource id.
                    shopKeeperValue.setText(Utils.getMoneyString(shopKeeperInfo.getTotalSales()));
                    shopKeeperIncome.setText(Utils.getMoneyString(shopKeeperInfo.getIncome()));
                    String pendingPaymentStr=shopKeeperInfo.getPendingPayment()+"";
                    String pendingDeliveryStr=shopKeeperInfo.getPendingDelivery()+"";
                    String noReceiveStr=shopKeeperInfo.getNoReceive()+"";
                    // The six order counts fill pay_1 to pay_6 in this fixed order: pending
                    // payment, pending delivery, not received, received, refund, cancel;
                    // reordering these lines would move values into other views.
                    shopKeeperPayOne.setText(pendingPaymentStr);
                    shopKeeperPayTwo.setText(pendingDeliveryStr);
                    shopKeeperPayThree.setText(noReceiveStr);
                    String receiveStr=shopKeeperInfo.getReceive()+"";
                    String refundStr=shopKeeperInfo.getRefund()+"";
                    String cancelStr=shopKeeperInfo.getCancel()+"";
                    shopKeeperPayFour.setText(receiveStr);
                    shopKeeperPayFive.setText(refundStr);
                    shopKeeperPaySix.setText(cancelStr);
                }else {
                    // An unsuccessful response leaves every view as it was and leaves
                    // shopKeeperInfo unchanged.
                    ToastUtil.show(result.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.shop_keeper_info_layout:
                if (shopKeeperInfo!=null){
                    Bundle bundle=new Bundle();
                    bundle.putString("shopName",shopKeeperInfo.getRealName());
                    bundle.putString("shopPhone",shopKeeperInfo.getPhone());
                    bundle.putString("shopAddress",shopKeeperInfo.getAddress());
                    // Opens CloudStoreInfoFragment through JumpUtil with a page title and the real
                    // name, phone and address as the shopName, shopPhone and shopAddress
                    // arguments.
                    JumpUtil.jump(getContext(),CloudStoreInfoFragment.class.getName(),"门店详细资料",bundle);
                }
                break;
            default:break;
        }
    }
}
