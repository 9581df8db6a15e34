/*
 * Screen shown after an order is placed: onCreate keeps the order JSON string passed as the
 * "order" argument and wires the pay button. A click parses that string into an OrderResult,
 * builds an order-type PayInfo from its number and total, starts payment, then finishes the
 * hosting activity.
 */
package com.bravivan.yicloudstore.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.money.PayInfo;
import com.bravivan.yicloudstore.order.model.OrderResult;
import com.bravivan.yicloudstore.pay.PayFragment;
import com.bravivan.yicloudstore.tools.JsonUtil;

public class AddOrderSuccessFragment extends BaseNotifyFragment implements View.OnClickListener {

    private String response;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_confirm_order_success);
        Bundle bundle = getArguments();
        // response stays null when no arguments or no "order" key were supplied.
        if (bundle != null && bundle.containsKey("order")) {
            response = bundle.getString("order");
        }
        findView(R.id.tv_confirm_order_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        OrderResult result = JsonUtil.convert(response, OrderResult.class);
        PayInfo payInfo = PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER).setOrderNumber(result.getOrderNumber()).setAmount(result.getTotalAmount());
        PayFragment.pay(this, payInfo);
        // Finishing comes after PayFragment.pay is called, so payment is launched before this
        // screen's activity closes.
        getActivity().finish();
    }
}
