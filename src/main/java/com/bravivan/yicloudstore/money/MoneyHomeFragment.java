/*
 * Wallet home screen. It shows usable cash, frozen funds, the deduction red-packet balance and
 * their total, with entry points to trade history, withdrawal, bank cards and password management.
 * On each resume for a logged-in user it logs into the payment system, which stores the cookie and
 * the Account in WalletUser, then fetches the balance that fills the four amount views. The
 * withdrawal button first asks the server how much can be withdrawn, and it opens the withdrawal
 * screen only when that amount reaches the stated minimum. findViews decides once, from the
 * store's agent flag, whether the red-packet row is shown.
 */
package com.bravivan.yicloudstore.money;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.money.entity.Account;
import com.bravivan.yicloudstore.money.entity.Balance;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.web.WebViewFragment;

import java.math.BigDecimal;

/**
 * 资金详情界面
 */

public class MoneyHomeFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView tvUsableCash, tvFreezeCash, tvTotalMoney, purseDescView, tvRedCash;

    /**
     * Address of the help page opened by red_bag_desc. redSwitch sets it.
     */
    String redBagDescStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform navigation bar is hidden, and iv_money_back serves as the way back.
        hideNavigationBar();
        setContentView(R.layout.fragment_money_home);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When nobody is logged in no request is sent, and the amount views keep their layout
        // defaults.
        if (AppUser.isLogin()) {
            loginZFSys();
        }
    }

    @Override
    protected void findViews() {
        tvUsableCash = findViewById(R.id.tv_usable_cash);
        tvFreezeCash = findViewById(R.id.tv_freeze_cash);
        tvRedCash = findViewById(R.id.tv_red_cash);
        tvTotalMoney = findViewById(R.id.tv_total_money);
        purseDescView = findViewById(R.id.purse_desc_view);
        findViewById(R.id.img_see_detail).setOnClickListener(this);
        findViewById(R.id.img_take_out).setOnClickListener(this);
        findViewById(R.id.card_manage_layout).setOnClickListener(this);
        findViewById(R.id.pwd_manage_layout).setOnClickListener(this);
        findViewById(R.id.red_bag_desc).setOnClickListener(this);
        findViewById(R.id.iv_money_back).setOnClickListener(this);
        // Agents don't see the red-packet row. Every other store sees it.
        redSwitch(!AppUser.getUser().getStore().isAgent());
    }

    /**
     * A true flag shows the red-packet row, the three-part total formula and the store help page.
     * A false flag hides the row, drops the red packet from the formula and uses the agent help
     * page.
     */
    private void redSwitch(boolean flag) {
        findViewById(R.id.red_bag_money_layout).setVisibility(flag ? View.VISIBLE : View.GONE);
        purseDescView.setText(flag ? "总资产=可用资金+冻结资金+抵扣红包" : "总资产=可用资金+冻结资金");
        redBagDescStr = flag ? "http://up.cloudshop.example/desc/moneyBagStore.html" : "http://up.cloudshop.example/desc/moneyBagAgent.html";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_money_back:
                // Back finishes the hosting container activity when there is one. Otherwise it
                // does nothing.
                ContainerActivity containerActivity = getContainerActivity();
                if (containerActivity != null) {
                    containerActivity.finish();
                }
                break;
            case R.id.red_bag_desc:
                WebViewFragment.openUrl(getContext(), "钱袋子资产说明", redBagDescStr);
                break;
            case R.id.img_see_detail:
                JumpUtil.jump(getContext(), TradeHistoryFragment.class.getName(), "钱包明细");
                break;
            case R.id.img_take_out:
                clickTakeOutCheck();
                break;
            case R.id.card_manage_layout:
                JumpUtil.jump(getContext(), MyCardFragment.class.getName(), "我的银行卡");
                break;
            case R.id.pwd_manage_layout:
                JumpUtil.jump(getContext(), PwdManageFragment.class.getName(), "密码管理");
                break;
        }
    }


    /**
     * 登录支付系统
     */
    private void loginZFSys() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/api/user/login")
                .saveCookie("https://pay.cloudshop.example")
                .addParameter("isStore", "5")
                .addParameter("sn", AppUser.getSn())
                .addParameter("id", "" + AppUser.getUser().getId());
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                // The account is stored first because getBalance reads its pay account and seckey.
                if (result.isSuccess()) {
                    //保存账户信息，供支付系统接口调用
                    WalletUser.setAccount(result.convert(Account.class));

                    //获取余额
                    getBalance();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }


    /**
     * 获取余额信息
     */
    private void getBalance() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/user/bank/search/accountbalance")
                .useCookie("https://pay.cloudshop.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey());
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                if (result.isSuccess()) {
                    WalletUser.setBalance(result.convert(Balance.class));
                    Balance balance = WalletUser.getBalance();

                    //可用余额
                    double cashTotalDub = balance.getAmount() - balance.getSubAmount();
                    double freezeTotalDub = balance.getFrozenPrice(); //冻结资金

                    String cashTotalStr = Utils.getMoneyString(cashTotalDub);
                    // Formats the same frozen value as freezeTotalDub.
                    String freezeTotalStr = Utils.getMoneyString(balance.getFrozenPrice());

                    tvUsableCash.setText(cashTotalStr);
                    tvFreezeCash.setText(freezeTotalStr);
                    tvRedCash.setText(Utils.getMoneyString(balance.getSubAmount()));

                    //总资产
                    double totalMoneyDub = cashTotalDub + freezeTotalDub + balance.getSubAmount();
                    String totalMoneyStr = Utils.getMoneyString(totalMoneyDub);
                    tvTotalMoney.setText(totalMoneyStr);
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    private void clickTakeOutCheck() {
        // Sends no account parameter and relies on the session cookie. It asks about the cash
        // account with dayOfNumber "1".
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/user/account/findYouCanWithdrawCashAmount")
                .useCookie("https://pay.cloudshop.example")
                .addParameter("dayOfNumber", "1")
                .addParameter("accountType", "现金账户");
        // No loading indicator is shown for this check, and the failure callback does nothing.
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
                    Amount amount = result.convert(Amount.class);
                    // Compared as doubles, so an amount equal to the minimum passes. For example,
                    // 50 withdrawable against a minimum of 100 shows the minimum in a toast
                    // instead of opening the withdrawal screen.
                    if (amount.withdrawalsAmount.doubleValue() < amount.lowerAmount.doubleValue()) {
                        ToastUtil.show("最小提现金额" + amount.lowerAmount + "元");
                    } else {
                        JumpUtil.jump(getContext(), TakeOutFragment.class.getName(), "余额提现");
                    }
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    /**
     * Filled by result.convert. Of its fields, only withdrawalsAmount and lowerAmount are read, in
     * clickTakeOutCheck.
     */
    private static class Amount {

        private BigDecimal amountAccount;
        private BigDecimal freeAmount;
        private BigDecimal withdrawalsAmount;
        private BigDecimal freeRatio;
        private BigDecimal lowerAmount;
        private String state;
        private String message;
        private BigDecimal surplusQuotaAmount;

    }
}
