/*
 * Drives the home screen of a logged-in store user: store avatar, name and join date, store income
 * and wallet balance, plus tap targets that open other screens. onCreate caches the current user,
 * binds views and registers a receiver that closes the activity on the logout broadcast; onDestroy
 * unregisters it. On each resume while logged in, it redraws the user info, requests the income
 * figure and logs into the wallet service. A successful wallet login stores the Account in
 * WalletUser and only then calls getBalance, which sends the saved cookie and that account's
 * fields.
 */
package com.bravivan.yicloudstore.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.camera.CameraActivity;
import com.bravivan.yicloudstore.device.DeviceActiveFragment;
import com.bravivan.yicloudstore.jicaihui.JiCaiHuiMainFragment;
import com.bravivan.yicloudstore.main.model.HomeIncomeInfo;
import com.bravivan.yicloudstore.money.MoneyHomeFragment;
import com.bravivan.yicloudstore.money.entity.Account;
import com.bravivan.yicloudstore.money.entity.Balance;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.order.OrderMangeFragment;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.PurchaseActivity;
import com.bravivan.yicloudstore.sales.SaleMainFragment;
import com.bravivan.yicloudstore.sales.model.CommodityType;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.entity.User;
import com.bravivan.yicloudstore.user.setting.PersonalDataFragment;
import com.bravivan.yicloudstore.user.setting.SettingCenterFragment;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class MainFragment extends BaseNotifyFragment implements View.OnClickListener {
    ImageView mainSettingBtn;
    ImageView mainScanBtn;
    TextView mainUserNameView;
    TextView mainUserJoinDateView;
    ImageView mainUserHeaderView;
    LinearLayout mainUserInfoBtn;
    LinearLayout mainGoOrderView;
    LinearLayout goPurseView;
    TextView purseNumView;
    LinearLayout mainGoSalView;
    LinearLayout goIncomeView;
    TextView incomeView;

    /**
     * Cached once in onCreate; getUserInfo reads store fields from this copy, while the request
     * methods fetch AppUser.getUser() again each time.
     */
    private User user;
    private int deviceCount;
    /**
     * Created and registered in initReceiver, unregistered in onDestroy; the two calls must stay
     * paired on the same activity.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_v21);
        user = AppUser.getUser();
        if (user == null) {
            // finish only schedules the close, so initViews and initReceiver still run after it.
            getActivity().finish();
        }
        initViews();
        initReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes income and balance when the user returns from a
        // sub-screen; nothing is requested while logged out.
        if (AppUser.isLogin()) {
            getUserInfo();
            getIncomeData();
            loginZFSys();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver; skipping it would leave the receiver
        // registered after this fragment is gone.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // Only the logout action finishes the activity; the password-changed action
                    // also passes the filter but is ignored here.
                    if ("com.bravivan.yicloudstore.action_logout".equals(action)) {
                        getActivity().finish();
                    }
                }
            }
        };
        // The filter accepts both the device-admin password-changed action and the app's logout
        // action.
        IntentFilter intentFilter = new IntentFilter(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        intentFilter.addAction("com.bravivan.yicloudstore.action_logout");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    //显示门店信息
    private void getUserInfo() {
        ImageLoadUtils.loadCircleImage(getContext(), user.getStore().getHead(), mainUserHeaderView);
        // Nickname is preferred; TextUtils.isEmpty treats null and "" alike, so either falls back
        // to the real name.
        mainUserNameView.setText(!TextUtils.isEmpty(user.getStore().getNickName()) ? user.getStore().getNickName() : user.getStore().getRealName());
        String tmpStr = "加入时间:" + DateUtils.getDateString(user.getAddTime());
        mainUserJoinDateView.setText(tmpStr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mainSettingBtn = findView(R.id.main_setting_btn);
        mainScanBtn = findView(R.id.main_scan_btn);
        mainSettingBtn.setOnClickListener(this);
        mainScanBtn.setOnClickListener(this);
        mainUserNameView = findView(R.id.main_user_name_view);
        mainUserJoinDateView = findView(R.id.main_user_join_date_view);
        mainUserHeaderView = findView(R.id.main_user_header_view);
        mainUserInfoBtn = findView(R.id.main_user_info_btn);
        mainUserInfoBtn.setOnClickListener(this);
        mainGoOrderView = findView(R.id.main_go_order_view);
        goPurseView = findView(R.id.go_purse_view);
        purseNumView = findView(R.id.purse_num_view);
        mainGoSalView = findView(R.id.main_go_sal_view);
        goIncomeView = findView(R.id.go_income_view);
        incomeView = findView(R.id.main_income_money);
        mainGoOrderView.setOnClickListener(this);
        goPurseView.setOnClickListener(this);
        mainGoSalView.setOnClickListener(this);
        goIncomeView.setOnClickListener(this);
        findView(R.id.go_shop_btn).setOnClickListener(this);
        findView(R.id.go_jch_btn).setOnClickListener(this);
        findView(R.id.go_order_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Most cases open a fragment screen through JumpUtil with the class name and a title; the
        // others use screen-specific openers.
        switch (v.getId()) {
            case R.id.main_go_sal_view:
                JumpUtil.jump(getContext(), CommissionFragment.class.getName(), "分销管理");
                break;
            case R.id.main_go_order_view:
                OrderMangeFragment.openTab(getContext(), 0);
                break;
            case R.id.go_purse_view:
                JumpUtil.jump(getContext(), MoneyHomeFragment.class.getName(), "钱袋子");
                break;
            case R.id.go_income_view:
                JumpUtil.jump(getContext(), ShopIncomeFragment.class.getName(), "我的收入");
                break;
            case R.id.main_setting_btn:
                JumpUtil.jump(getContext(), SettingCenterFragment.class.getName(), "设置中心");
                break;
            case R.id.main_scan_btn:
                // The camera screen opens only after the runtime camera permission is granted; a
                // denial shows a toast and nothing opens.
                new RxPermissions(getActivity()).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            startActivity(new Intent(getActivity(), CameraActivity.class));
                        } else {
                            ToastUtil.show("请开启相机权限");
                        }
                    }
                });
                break;
            case R.id.go_jch_btn:
                JumpUtil.jump(getContext(), JiCaiHuiMainFragment.class.getName(), "");
                break;
            case R.id.go_shop_btn:
                PurchaseActivity.openShopMain(getContext(), 0);
                break;
            case R.id.go_order_btn:
                // Same opener as the shop button, with 3 instead of 0 as its int argument.
                PurchaseActivity.openShopMain(getContext(), 3);
                break;
            case R.id.main_user_info_btn:
                JumpUtil.jump(getContext(), PersonalDataFragment.class.getName(), "门店资料");
                break;
        }
    }

    //获取店铺收入
    private void getIncomeData() {
        // Empty onStart: the income figure loads with no progress indicator.
        request(RequestBuilder.get().url("https://api.shopserver.example/report/findStoreReportHome").addParameter("userId", AppUser.getUser().getId() + ""), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("收入获取失败");
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    HomeIncomeInfo tmpIncomeInfo = result.convertDataToObject(HomeIncomeInfo.class);
                    // The income value is formatted by getRMBMoneyString before display.
                    incomeView.setText(Utils.getRMBMoneyString(tmpIncomeInfo.getIncome()));
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    //钱包子登录
    private void loginZFSys() {
        // saveCookie keeps the session cookie for the wallet host; getBalance sends it back with
        // useCookie, so the balance request only works after this login succeeds.
        request(RequestBuilder.post().url("https://pay.wallet.example/api/user/login").saveCookie("https://pay.wallet.example")
                .addParameter("isStore", "5").addParameter("sn", AppUser.getSn())
                .addParameter("id", AppUser.getUser().getId() + ""), new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            // Failure is silent: the balance request is never made and the purse view keeps
            // whatever it showed before.
            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(QDZResponse result) {
                if (result.isSuccess()) {
                    // The Account must be stored before getBalance, which reads payaccount and
                    // seckey from WalletUser.
                    WalletUser.setAccount(result.convert(Account.class));
                    getBalance();
                }
            }
        });
    }

    //获取钱包子账户余额
    private void getBalance() {
        // Depends on the cookie saved by loginZFSys and on WalletUser.getAccount being set, which
        // only happens in that login's success path.
        request(RequestBuilder.post().url("https://pay.wallet.example/user/bank/search/accountbalance").useCookie("https://pay.wallet.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey()), new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(QDZResponse result) {
                if (result.isSuccess()) {
                    WalletUser.setBalance(result.convert(Balance.class));
                    Balance balance = WalletUser.getBalance();
                    // The figure shown combines getAmount with getFrozenPrice, so frozen funds are
                    // counted in the displayed purse value.
                    purseNumView.setText(Utils.getRMBMoneyString(balance.getAmount() + balance.getFrozenPrice()));
                }
            }
        });
    }

    //获取商品分类并进入采购中心
    private void getSaleType() {
        request(RequestBuilder.get().url("https://api.shopserver.example/commodity/findcommoditybyclassId"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("采购中心分类获取失败");
            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    List<CommodityType> datas = new ArrayList<>();
                    // A synthetic "全部" entry with an empty id is put first, ahead of the server's
                    // types.
                    CommodityType allType = new CommodityType("全部", "", 1);
                    datas.add(allType);
                    List<CommodityType> commodityTypes = result.convertDataToList(CommodityType.class);
                    datas.addAll(commodityTypes);
                    Bundle bundle = new Bundle();
                    // The whole list, including the synthetic first entry, goes to
                    // SaleMainFragment as one JSON string under the key "type".
                    bundle.putString("type", JsonUtil.newGson().toJson(datas));
                    JumpUtil.jump(getContext(), SaleMainFragment.class.getName(), "采购中心", bundle);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    //获取绑定设备数量
    private void getDeviceCount() {
        request(RequestBuilder.get().url("https://api.shopserver.example/setting/device/countdevice"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("绑定设备获取失败");
            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    // The response data is read as a single int count.
                    deviceCount = result.getData().getAsInt();
                    // A count of 0 or less opens the device activation screen; 1 or more does
                    // nothing further.
                    if (deviceCount < 1) {
                        JumpUtil.jump(getContext(), DeviceActiveFragment.class.getName(), "");
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

}
