/*
 * Cash-account withdrawal entry screen. It fetches the withdrawable amount, minimum and T+1 fee
 * ratio into the amount field and checks the typed amount against them. It then asks the server to
 * check that amount again and hands amount, account type and a day count of 1 to
 * TakeOutCardFragment under request code 18. The flow ends when TakeOutCardFragment returns result
 * code 21 or the take-out-success broadcast arrives, and either one finishes the host activity. A
 * toolbar text button opens the withdrawal history.
 */
package com.bravivan.yicloudstore.money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.view.NumberEditText;

import java.math.BigDecimal;

public class TakeOutFragment extends BaseNotifyFragment implements View.OnClickListener {
    private NumberEditText amountEditView;
    private TextView infoTextView;

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Holds the limits from the first query and stays null until that request succeeds; clickCheck
     * ignores taps while it is null.
     */
    private Amount amount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out);
        findViews();
        initReceiver();
    }

    private void initReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if ("com.bravivan.yicloudstore.take_out_success".equals(action)) {
                        getActivity().finish();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravivan.yicloudstore.take_out_success");
        getContext().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result 21 is what TakeOutCardFragment sets before finishing after its success screen
            // returns. Any other result leaves this screen open so another attempt can be made.
            case 18:
                switch (resultCode) {
                    case 21:
                        getActivity().finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void findViews() {
        ContainerActivity containerActivity = getContainerActivity();
        // The history button is added only when the fragment is hosted by a ContainerActivity.
        if (containerActivity != null) containerActivity.addTextButton("提现记录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtil.jump(getContext(), TakeOutHistoryFragment.class.getName(), "提现记录");
            }
        });

        amountEditView = findViewById(R.id.take_out_amount);
        infoTextView = findViewById(R.id.take_out_info);

        TextView submitBtn = findViewById(R.id.take_out_commit);
        submitBtn.setOnClickListener(this);

        // The limits request starts here, during view setup, so the hint and info text fill in
        // without a tap.
        getTakeOutDays();
    }

    private void getTakeOutDays() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.example/user/account/findYouCanWithdrawCashAmount")
                .useCookie("https://pay.example")
                .addParameter("dayOfNumber", "1")
                .addParameter("accountType", "现金账户");

        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(QDZResponse result) {
                // onFail does nothing, so on a network error the hint and info text stay empty and
                // amount stays null.
                if (result.isSuccess()) {
                    amount = result.convert(Amount.class);
                    // The fee ratio is rounded up to two decimals for display, so 0.121 becomes
                    // 0.13 and the shown percentage is never below the returned ratio.
                    String lowerAmountStr = "单笔提现最小额" + amount.lowerAmount + "元" + "\n" +
                            "选择T+1日提现：到账时间为一个工作日，并收取提现金额"
                            + amount.freeRatio.setScale(2, BigDecimal.ROUND_UP).floatValue() + "%的手续费。";
                    infoTextView.setText(lowerAmountStr);
                    amountEditView.setHint("可提现金额" + Utils.getMoneyString(amount.withdrawalsAmount
                            .doubleValue()) + "元");
                } else ToastUtil.show(result.getMsg());
            }
        });
    }

    private void clickCheck() {
        if (amount != null) {
            String state = amount.state;
            double inputAmount = amountEditView.getNumber();
            // Only the states "ok" and "error" are handled; any other state does nothing.
            switch (state) {
                case "ok":
                    if (inputAmount < amount.lowerAmount.intValue()) {
                        ToastUtil.show("最小提现金额" + amount.lowerAmount + "元");
                        return;
                    }
                    // Example: with withdrawalsAmount 500, an input of 600 is rejected here and no
                    // request is sent.
                    double maxAmount = amount.withdrawalsAmount.doubleValue();
                    if (inputAmount > maxAmount) {
                        ToastUtil.show("超过最大提现金额");
                        return;
                    }
                    // Passing the local checks only leads to a second server query that includes
                    // the amount; the card screen is opened from that response.
                    takeOutCheck();
                    break;
                case "error":
                    ToastUtil.show(amount.message);
                    break;
            }
        }
    }

    // 提现验证
    private void takeOutCheck() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.example/user/account/findYouCanWithdrawCashAmount")
                .useCookie("https://pay.example")
                .addParameter("dayOfNumber", "1")
                .addParameter("accountType", "现金账户")
                .addParameter("amount", amountEditView.getNumber() + "");

        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(QDZResponse result) {
                if (result.isSuccess()) {
                    Amount tempAmount = result.convert(Amount.class);
                    takeOut(tempAmount);
                } else ToastUtil.show(result.getMsg());
            }
        });
    }

    private void takeOut(Amount tempAmount) {
        String state = tempAmount.state;
        switch (state) {
            case "ok":
                // When the withdrawable amount in this response is below the account balance, a
                // two-button dialog shows a maximum and a fee before anything is committed.
                // Otherwise the typed amount is committed directly. The maximum shown comes from
                // the first query's amountAccount, and the fee comes from this response.
                if (tempAmount.withdrawalsAmount.doubleValue()
                        < tempAmount.amountAccount.doubleValue()) {
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("当前余额不足以支付手续费，将" +
                            "从提现金额中扣取手续费，最大可提现金额为：" +
                            Utils.getRMBMoneyString(amount.amountAccount.doubleValue()) + "，包含手续费：" +
                            Utils.getMoneyString(tempAmount.freeAmount.doubleValue()) + "，是否全部提现？", "取消", "全部提现", 0);
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                        }

                        // Committing happens in the negative-button callback. The input is then
                        // rewritten through Utils.getMoneyString and the cursor moved to its end.
                        @Override
                        public void clickNegativeButton() {
                            commit(amountEditView.getNumber());
                            amountEditView.setText(Utils.getMoneyString(amountEditView.getNumber()));
                            amountEditView.setSelection(amountEditView.length());
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                } else {
                    commit(amountEditView.getNumber());
                }
                break;
            case "error":
                ToastUtil.show(tempAmount.message);
                break;
        }
    }

    private void commit(double amount) {
        Bundle bundle = new Bundle();
        // The amount is passed through Utils.getMoneyString, and TakeOutCardFragment sends and
        // signs that string as is. A days value of 1 matches the dayOfNumber used in both queries.
        bundle.putString("amount", Utils.getMoneyString(amount));
        bundle.putString("accountType", "现金账户");
        bundle.putInt("days", 1);
        JumpUtil.jumpForResult(this, TakeOutCardFragment.class.getName(), "余额提现", bundle, 18);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_out_commit:
                clickCheck();
                break;
        }
    }

    /**
     * Response body of the limits query, filled by result.convert. The outer class reads its
     * private fields directly, which Java allows for a nested class.
     */
    private static class Amount {
        // 可提现金额
        private BigDecimal withdrawalsAmount;

        // 剩余限额
        private BigDecimal surplusQuotaAmount;

        // 最低提现金额
        private BigDecimal lowerAmount;

        // T+1手续费比率
        private BigDecimal freeRatio;

        // 账户余额
        private BigDecimal amountAccount;

        // 手续费
        private BigDecimal freeAmount;

        /**
         * Compared against "ok" and "error" above; message holds the text shown for "error".
         */
        private String state;
        private String message;
    }
}
