/*
 * Distributor home screen. It binds the header, order, income and wallet views once in onCreate,
 * and registers a receiver that closes the hosting activity when a logout broadcast arrives. Each
 * time the screen resumes with a logged-in user, it redraws the header and fires three independent
 * requests: order counts, income total, and a wallet login that chains into a balance query.
 * Clicks open other screens through JumpUtil or open a specific order tab. Whether income is
 * visible is stored as the "incomeShowState" preference and restored whenever the views are bound.
 */
package com.bravivan.yicloudstore.distributor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.distributor.income.IncomeListFragment;
import com.bravivan.yicloudstore.distributor.order.OrderMangeFragment;
import com.bravivan.yicloudstore.distributor.shopkeeper.ShopKeeperListFragment;
import com.bravivan.yicloudstore.main.model.HomeIncomeInfo;
import com.bravivan.yicloudstore.main.model.HomeOrderInfo;
import com.bravivan.yicloudstore.money.MoneyHomeFragment;
import com.bravivan.yicloudstore.money.entity.Account;
import com.bravivan.yicloudstore.money.entity.Balance;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.entity.User;
import com.bravivan.yicloudstore.user.setting.ContactUsFragment;
import com.bravivan.yicloudstore.user.setting.PersonalDataFragment;
import com.bravivan.yicloudstore.user.setting.SettingCenterFragment;
import com.bravivan.yicloudstore.view.badgeview.Badge;
import com.bravivan.yicloudstore.view.badgeview.QBadgeView;

/**
 * 分销商主页
 */
public class DistributorFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Created and registered in initReceiver during onCreate and unregistered in onDestroy, so it
     * lives exactly as long as the fragment.
     */
    private BroadcastReceiver broadcastReceiver;

    TextView mainUserNameView;
    TextView mainUserJoinDateView;
    ImageView mainUserHeaderView;
    LinearLayout mainUserInfoBtn;

    TextView mainTransactionView;
    TextView mainIncInteger;
    TextView mainIncDecimal;
    TextView incHideView;
    RelativeLayout mainGoIncomeView;
    LinearLayout incShowView;
    LinearLayout mainGoIncomeBtn;
    LinearLayout mainGoOrderBtn;
    LinearLayout mainOrderAllBtn;
    LinearLayout mainOrderPaymentBtn;
    LinearLayout mainOrderDeliveryBtn;
    LinearLayout mainOrderDeliveredBtn;
    LinearLayout mainOrderReceivedBtn;
    ImageView mainShowView;

    TextView purseNumView;
    RelativeLayout goPurseView;
    RelativeLayout myLowerStoreView;
    RelativeLayout settingCenterView;
    RelativeLayout goCallView;
    TextView orderTitleView;

    /**
     * Count badges attached to the pending-payment, awaiting-delivery and delivered order icons;
     * they are built in iniBgView and filled by getOrderData.
     */
    Badge paymentBgView;
    Badge deliveryBgView;
    Badge deliveredBgView;

    /**
     * Refreshed from AppUser on every resume while logged in; showDistributorSimpleInfo reads it
     * and assumes its store object is present.
     */
    User user;
    /**
     * Mirrors the persisted preference; it is loaded in findViews and flipped by the eye icon in
     * onClick.
     */
    boolean incomeShowState = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because every findView call below looks up ids
        // inside it.
        setContentView(R.layout.fragment_distributor_v13);

        findViews();
        // Registered after the views are bound; the receiver itself does not touch any view.
        initReceiver();
    }
    private void initReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the logout action is handled; the password-changed action also passes the
                // filter but falls through with no effect.
                if (intent != null) {
                    String action = intent.getAction();
                    if ("com.bravivan.yicloudstore.action_logout".equals(action)) {
                        // Finishing the activity removes this screen, so a logged-out user cannot
                        // stay on distributor data.
                        getActivity().finish();
                    }
                }
            }
        };

        // The filter accepts two actions, but onReceive reacts to just one of them.
        IntentFilter intentFilter = new IntentFilter("android.app.action.ACTION_PASSWORD_CHANGED");
        intentFilter.addAction("com.bravivan.yicloudstore.action_logout");
        // Registered on the context rather than the activity lifecycle, so the matching unregister
        // in onDestroy is required to avoid leaking the receiver.
        getContext().registerReceiver(broadcastReceiver, intentFilter);
    }
    @Override
    public void onResume() {
        // Data is reloaded on every resume, not only on first display, so returning from a child
        // screen shows fresh counts, income and balance.
        super.onResume();
        // When no user is logged in, nothing is requested and the views keep whatever they showed
        // before.
        if (AppUser.isLogin()) {
            user = AppUser.getUser();
            showDistributorSimpleInfo();

            // The three requests run in parallel and do not depend on one another; only the
            // balance query waits, inside the login callback.
            loginZFSys();
            getOrderData();
            getIncomeData();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver; calling this without that registration
        // would throw.
        getContext().unregisterReceiver(broadcastReceiver);
    }
    @Override
    protected void findViews() {
        mainUserNameView = findView(R.id.main_user_name_view);
        mainUserJoinDateView = findView(R.id.main_user_join_date_view);
        mainUserHeaderView = findView(R.id.main_user_header_view);
        mainUserInfoBtn = findView(R.id.main_user_info_btn);
        mainUserInfoBtn.setOnClickListener(this);

        orderTitleView = findView(R.id.order_title_view);
        mainGoOrderBtn = findView(R.id.main_go_order_btn);
        mainTransactionView = findView(R.id.main_transaction_view);
        mainOrderAllBtn = findView(R.id.main_order_all_btn);
        mainOrderPaymentBtn = findView(R.id.main_order_payment_btn);
        mainOrderDeliveryBtn = findView(R.id.main_order_delivery_btn);
        mainOrderDeliveredBtn = findView(R.id.main_order_delivered_btn);
        mainOrderReceivedBtn = findView(R.id.main_order_received_btn);
        mainGoOrderBtn.setOnClickListener(this);
        mainOrderAllBtn.setOnClickListener(this);
        mainOrderPaymentBtn.setOnClickListener(this);
        mainOrderDeliveryBtn.setOnClickListener(this);
        mainOrderDeliveredBtn.setOnClickListener(this);
        mainOrderReceivedBtn.setOnClickListener(this);

        mainGoIncomeBtn = findView(R.id.go_income_btn);
        mainIncInteger = findView(R.id.inc_integer);
        mainIncDecimal = findView(R.id.inc_decimal);
        mainGoIncomeView = findView(R.id.go_income_view);
        mainShowView = findView(R.id.show_view);
        incShowView = findView(R.id.inc_show_view);
        incHideView = findView(R.id.inc_hide_view);
        mainGoIncomeView.setOnClickListener(this);
        mainGoIncomeBtn.setOnClickListener(this);
        mainShowView.setOnClickListener(this);
        // Defaults to showing income when no preference has been saved yet. It must run after
        // mainShowView, incShowView and incHideView are found, because switchIncomeShowState
        // touches all three.
        incomeShowState = SharedPreferenceUtil.getBooleanContent(getContext(), "incomeShowState", true);
        switchIncomeShowState(incomeShowState);

        purseNumView = findView(R.id.purse_num_view);
        goPurseView = findView(R.id.go_purse_view);
        myLowerStoreView = findView(R.id.my_lower_store_view);
        settingCenterView = findView(R.id.setting_center_view);
        goPurseView.setOnClickListener(this);
        myLowerStoreView.setOnClickListener(this);
        settingCenterView.setOnClickListener(this);

        goCallView = findView(R.id.go_call_view);
        goCallView.setOnClickListener(this);

        // Called at the end so the order title and badges are set up only after every view
        // reference exists.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        orderTitleView.setText("下级门店订单");
        iniBgView();
    }
    private void iniBgView() {
        // Each badge is bound to the icon view inside its button. Padding, text size and offset
        // all come from dimension resources, so the three badges look identical.
        paymentBgView = new QBadgeView(getContext()).bindTarget(findViewById(R.id.payment_view));
        paymentBgView.setBadgePadding(getResources().getDimension(R.dimen.x3), false);
        paymentBgView.setBadgeTextSize(getResources().getDimension(R.dimen.x10), false);
        paymentBgView.setGravityOffset(getResources().getDimension(R.dimen.x32),
                getResources().getDimension(R.dimen.x14), false);
        paymentBgView.setShowShadow(false);
        deliveryBgView = new QBadgeView(getContext()).bindTarget(findViewById(R.id.delivery_view));
        deliveryBgView.setBadgePadding(getResources().getDimension(R.dimen.x3), false);
        deliveryBgView.setBadgeTextSize(getResources().getDimension(R.dimen.x10), false);
        deliveryBgView.setGravityOffset(getResources().getDimension(R.dimen.x32),
                getResources().getDimension(R.dimen.x14), false);
        deliveryBgView.setShowShadow(false);
        deliveredBgView = new QBadgeView(getContext()).bindTarget(findViewById(R.id.delivered_view));
        deliveredBgView.setBadgePadding(getResources().getDimension(R.dimen.x3), false);
        deliveredBgView.setBadgeTextSize(getResources().getDimension(R.dimen.x10), false);
        deliveredBgView.setGravityOffset(getResources().getDimension(R.dimen.x32),
                getResources().getDimension(R.dimen.x14), false);
        deliveredBgView.setShowShadow(false);
    }
    /**
     * Clears all three badges before a new order request, so a status missing from the next
     * response does not keep a stale number.
     */
    private void iniBgViewNum() {
        paymentBgView.setBadgeNumber(0);
        deliveryBgView.setBadgeNumber(0);
        deliveredBgView.setBadgeNumber(0);
    }

    private void showDistributorSimpleInfo() {
        // The avatar is drawn as a circle from the store's head image.
        ImageLoadUtils.loadCircleImage(getContext(), user.getStore().getHead(), mainUserHeaderView);
        // Falls back to the real name when the nickname is empty or null.
        mainUserNameView.setText(!TextUtils.isEmpty(user.getStore().getNickName())
                ? user.getStore().getNickName() : user.getStore().getRealName());
        mainUserJoinDateView.setText("加入时间:" + DateUtils.getDateString(user.getAddTime()));
    }
    private void switchIncomeShowState(boolean show) {
        // Saving here means every toggle persists immediately, including the restore call in
        // findViews, which just writes back the same value.
        SharedPreferenceUtil.saveBooleanContent(getContext(), "incomeShowState", show);
        // hide is true when the income should be hidden. The closed-eye icon and the hidden
        // placeholder go together.
        boolean hide = !show;
        mainShowView.setImageResource(hide ? R.mipmap.icon_main_eye_close : R.mipmap.icon_main_eye_open);
        incShowView.setVisibility(hide ? View.GONE : View.VISIBLE);
        incHideView.setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.go_purse_view://访问零钱包
                JumpUtil.jump(getContext(), MoneyHomeFragment.class.getName(),  "钱袋子");
                break;
            case R.id.go_income_view://访问收入界面
            case R.id.go_income_btn:
                JumpUtil.jump(getContext(), IncomeListFragment.class.getName(), "我的收入");
                break;
            case R.id.go_call_view://访问关于我们
                JumpUtil.jump(getContext(), ContactUsFragment.class.getName(), "关于我们");
                break;
            case R.id.show_view://设置收益显隐
                // Simple inversion: true becomes false and false becomes true; the new state is
                // applied and saved by switchIncomeShowState.
                incomeShowState = incomeShowState ? false : true;
                switchIncomeShowState(incomeShowState);
                break;
            case R.id.my_lower_store_view:// 我的下级门店
                JumpUtil.jump(getContext(), ShopKeeperListFragment.class.getName(), "我的下级门店");
                break;
            case R.id.setting_center_view:// 设置中心
                JumpUtil.jump(getContext(), SettingCenterFragment.class.getName(),  "设置中心");
                break;
            case R.id.main_go_order_btn:
            case R.id.main_order_all_btn:
                // Tab index 0 opens all orders; indexes 1 to 4 follow the payment, delivery,
                // delivered and received buttons in that order.
                OrderMangeFragment.openTab(getActivity(),0);
                break;
            case R.id.main_order_payment_btn:
                OrderMangeFragment.openTab(getActivity(),1);
                break;
            case R.id.main_order_delivery_btn:
                OrderMangeFragment.openTab(getActivity(),2);
                break;
            case R.id.main_order_delivered_btn:
                OrderMangeFragment.openTab(getActivity(),3);
                break;
            case R.id.main_order_received_btn:
                OrderMangeFragment.openTab(getActivity(),4);
                break;
            case R.id.main_user_info_btn://访问个人资料
                JumpUtil.jump(getContext(), PersonalDataFragment.class.getName(), "个人资料");
                break;
        }
    }

    // 加载门店订单数据
    private void getOrderData() {
        // Badges reset to zero first, so they show zero until the response arrives or if the
        // request fails.
        iniBgViewNum();
        // The request sends the current user's id as a string parameter.
        request(RequestBuilder.get()
                .url("https://stats.example/report/findHomeOrderStatusOrg")
                .addParameter("userId", "" + AppUser.getUser().getId()),

                new RequestListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A network failure only shows a toast; the badges stay at the zero set
                        // just before the request.
                        ToastUtil.show("订单获取失败");
                    }

                    @Override
                    public void onSuccess(Response result) {
                        // A response that arrives but reports failure shows the server's message
                        // instead of updating any view.
                        if (result.isSuccess()) {
                            HomeOrderInfo tmpOrderInfo = result.convertDataToObject(HomeOrderInfo.class);
                            String todayOrderStr = "" + tmpOrderInfo.getTodayOrder();
                            mainTransactionView.setText(todayOrderStr);
                            // Each entry pairs an order status with its count and updates at most
                            // one badge.
                            for(HomeOrderInfo.StateListBean info : tmpOrderInfo.getStateList()) {
                                // Counts are capped for display: a count of 150 shows as 99, while
                                // 42 shows as 42.
                                int tmpNum = info.getNum() > 99 ? 99 : info.getNum();
                                // Status 0 fills the payment badge, 1 the delivery badge and 2 the
                                // delivered badge; any other status, including received orders,
                                // has no badge and is skipped.
                                switch (info.getStatus()) {
                                    case 0:
                                        paymentBgView.setBadgeNumber(tmpNum);
                                        break;
                                    case 1:
                                        deliveryBgView.setBadgeNumber(tmpNum);
                                        break;
                                    case 2:
                                        deliveredBgView.setBadgeNumber(tmpNum);
                                        break;
                                }
                            }
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                }
        );
    }
    private void getIncomeData() {
        request(RequestBuilder.get()
                        .url("https://stats.example/report/findStoreReportHomeOrg")
                        .addParameter("userId", "" + AppUser.getUser().getId()),

                new RequestListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtil.show("收入获取失败");
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(Response result) {
                        if (result.isSuccess()) {
                            HomeIncomeInfo tmpIncomeInfo = result.convertDataToObject(HomeIncomeInfo.class);
                            // The formatted amount is split on the dot into whole and fractional
                            // parts shown in separate views; for example "1234.50" becomes "1234"
                            // and "50". This relies on getMoneyString returning a string with a
                            // dot.
                            String[] nums = Utils.getMoneyString(tmpIncomeInfo.getIncome()).split("\\.");
                            // The integer and decimal parts go into separate text views so they
                            // can be styled differently in the layout.
                            mainIncInteger.setText(nums[0]);
                            mainIncDecimal.setText(nums[1]);
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                }
        );
    }

    //钱袋子支付系统登录
    private void loginZFSys() {
        // Logs in to the wallet system and saves its cookie under the wallet host, so that
        // getBalance can reuse the session through useCookie.
        request(RequestBuilder.post()
                        .url("https://wallet.example/api/user/login")
                        .saveCookie("https://wallet.example")
                        .addParameter("isStore", "5")
                        .addParameter("sn", AppUser.getSn())
                        .addParameter("id", "" + AppUser.getUser().getId()),

                new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        // The loading indicator is shown on start and hidden on both failure and
                        // success, so each request hides what it showed.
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
                            // The account must be stored before getBalance runs, because the
                            // balance request reads payaccount and seckey from WalletUser.
                            WalletUser.setAccount(result.convert(Account.class));
                            // The balance is only queried after a successful login; if the login
                            // fails, the wallet amount is left unchanged.
                            getBalance();
                        }
                    }
                }
        );
    }

    //钱袋子账户余额
    private void getBalance() {
        // Sends the session cookie saved by loginZFSys along with the stored account's
        // credentials.
        request(RequestBuilder.post()
                        .url("https://wallet.example/user/bank/search/accountbalance")
                        .useCookie("https://wallet.example")
                        .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                        .addParameter("seckey", WalletUser.getAccount().getSeckey()),

                new QDZRequestListener() {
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
                            // The balance is cached in WalletUser before being read back, so other
                            // screens can use the same value.
                            WalletUser.setBalance(result.convert(Balance.class));
                            Balance balance = WalletUser.getBalance();
                            // The displayed wallet total adds the available amount and the frozen
                            // amount; for example, 100.00 available plus 20.50 frozen shows
                            // 120.50.
                            purseNumView.setText(Utils.getMoneyString(balance.getAmount() + balance.getFrozenPrice()));

                        }
                    }
                }
        );
    }
}
