/*
 * Screen shown after a payment succeeds. The order number arrives in the arguments. One button
 * looks that order up and opens its detail page; the other starts MainActivity. Each finishes the
 * hosting activity once it has navigated.
 */
package com.bravivan.yicloudstore.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravivan.yicloudstore.API;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.order.OrderDetailFragment;
import com.bravivan.yicloudstore.order.model.OrderDetail;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.ToastUtil;

public class PaySuccessFragment extends BaseNotifyFragment implements View.OnClickListener{

    /**
     * Order number passed by PayFragment.paySuccess. It stays null if the argument is missing and
     * is sent unchanged in the detail request.
     */
    private String number;

    /**
     * init runs before findViews, so number is set before any click can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_pay_success);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("number")){
            number = bundle.getString("number");
        }
    }

    @Override
    protected void findViews() {
        findViewById(R.id.see_order_detail).setOnClickListener(this);
        findViewById(R.id.back_to_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            case R.id.see_order_detail:
                getOrderDetail();
                break;
            case R.id.back_to_home:
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                break;
        }
    }

    /**
     * Fetches the order by number, converts the data to OrderDetail and opens the detail page by
     * its id, then finishes the activity. A failed request does nothing at all, and an
     * unsuccessful response shows its message and leaves the page open.
     */
    private void getOrderDetail(){
        RequestBuilder requestBuilder = RequestBuilder.get()
                .url(API.order.order_detail_zf)
                .addParameter("number", number);
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable ex) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    OrderDetail detail = response.convertDataToObject(OrderDetail.class);
                    OrderDetailFragment.showDetail(getContext(),  detail.getId() + "");
                    getActivity().finish();
                }else{
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
