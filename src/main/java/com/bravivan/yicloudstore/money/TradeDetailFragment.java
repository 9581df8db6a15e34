/*
 * Displays one trade's details, received as fragment arguments: order number, type, amount, time
 * and description. onCreate sets the layout, then init copies whichever argument keys are present
 * into fields. After that, findViews binds the text views and fills them straight away. init
 * therefore has to run before findViews, or the views would show empty text and a zero amount.
 */
package com.bravivan.yicloudstore.money;

import android.os.Bundle;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.tools.Utils;

public class TradeDetailFragment extends BaseNotifyFragment {
    private String orderNumber;//订单号
    private String tranType;//交易类型
    private double amount;//交易金额
    private String addTime;//交易时间
    private String description;//交易描述

    private TextView tradeOrder;
    private TextView tradeType;
    private TextView tradeAmount;
    private TextView tradeTime;
    private TextView tradeDescription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_trade_detail);
        init();
        findViews();
    }

    //初始化数据
    private void init() {
        Bundle bundle = getArguments();
        // Missing arguments or keys leave the strings null and the amount 0.0; a null string shows
        // as empty text, while 0.0 still goes through the money formatter.
        if (bundle != null) {
            if (bundle.containsKey("orderNumber")) {
                orderNumber = bundle.getString("orderNumber");
            }
            if (bundle.containsKey("tranType")) {
                tranType = bundle.getString("tranType");
            }
            if (bundle.containsKey("amount")) {
                // The amount is read with getDouble, matching the putDouble used by the sender,
                // TradeHistoryFragment.
                amount = bundle.getDouble("amount");
            }
            if (bundle.containsKey("addTime")) {
                addTime = bundle.getString("addTime");
            }
            if (bundle.containsKey("description")) {
                description = bundle.getString("description");
            }
        }

    }

    @Override
    protected void findViews() {
        tradeOrder = findViewById(R.id.trade_order);
        tradeType = findViewById(R.id.trade_type);
        tradeAmount = findViewById(R.id.trade_amount);
        tradeTime = findViewById(R.id.trade_time);
        tradeDescription = findViewById(R.id.trade_description);
        showTradeDetail();
    }

    //显示交易详情
    private void showTradeDetail() {
        tradeOrder.setText(orderNumber);
        tradeType.setText(tranType);
        // Only the formatted string from Utils.getMoneyString is shown, never the raw double.
        tradeAmount.setText(Utils.getMoneyString(amount));
        tradeTime.setText(addTime);
        tradeDescription.setText(description);
    }

    private String ToSBC(String input) {
        //半角转全角：
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
            } else if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }

        return new String(c);
    }


}
