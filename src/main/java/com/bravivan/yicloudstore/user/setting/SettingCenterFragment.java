/*
 * Settings menu screen that wires click handlers for the address, change phone, change password,
 * contact and logout rows. It hides the address and contact rows for user type 1. The
 * change-password screen is opened for a result, and its matching result closes this activity.
 * Logout asks for confirmation and posts to the wallet service's logout with cookies. On success
 * it clears the app token and wallet session, broadcasts the logout action, opens the login screen
 * and finishes the activity.
 */
package com.bravivan.yicloudstore.user.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.AddressMangeFragment;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.Constants;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;

public class SettingCenterFragment extends BaseNotifyFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_center);
        // These two rows are kept as locals because their visibility is set by user type below.
        LinearLayout settingAddressLayout = findViewById(R.id.setting_address);
        LinearLayout settingContactLayout = findViewById(R.id.setting_contact_us);
        settingAddressLayout.setOnClickListener(this);
        findViewById(R.id.setting_change_phone).setOnClickListener(this);
        findViewById(R.id.setting_change_pwd).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
        settingContactLayout.setOnClickListener(this);

        // address and contact entries are shown only for user type 0
        switch (AppUser.getUser().getUserType()) {
            // Types other than 0 and 1 match neither case and keep the visibility given by the
            // layout.
            case 0:
                settingAddressLayout.setVisibility(View.VISIBLE);
                settingContactLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                settingAddressLayout.setVisibility(View.GONE);
                settingContactLayout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 is the request code used when opening the change-password screen. Only that code,
        // paired with result 19, finishes the activity.
        if (18 == requestCode
                && 19 == resultCode) {//修改密码成功 退出登录
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_address:
                // The address screen is opened through its own static helper, which takes this
                // fragment.
                AddressMangeFragment.selectAddressSetting(this);
                break;
            case R.id.setting_change_phone:
                JumpUtil.jump(getContext(), ChangePhoneFragment.class.getName(), "验证旧手机");
                break;
            case R.id.setting_contact_us:
                JumpUtil.jump(getContext(), ContactUsFragment.class.getName(), "关于我们");
                break;
            case R.id.setting_change_pwd:
                // Opened for a result with request code 18, which onActivityResult checks.
                JumpUtil.jumpForResult(this, ChangePwdFragment.class.getName(), "修改登录密码", 18);
                break;
            case R.id.setting_logout:
                TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认退出该账号？", "取消", "确定", 0);
                // The confirm dialog's positive callback does nothing, and logOut runs only from
                // clickNegativeButton.
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {
                    }

                    @Override
                    public void clickNegativeButton() {
                        logOut();
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
        }

    }
    private void logOut() {
        // Sends the logout with the wallet service's cookies. Local data is cleared only when the
        // server reports success, so a network failure or an error message leaves the user signed
        // in and shows a toast.
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://wallet-api.example/api/auth/user/loginOut").useCookie("https://wallet-api.example");
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("退出失败");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                if (result.isSuccess()) {
                    clearUserData();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }
    /**
     * 清除个人信息和钱包数据
     */
    private void clearUserData() {
        // Runs only after a successful server logout. The token and wallet session are cleared
        // before the broadcast and the jump to the login screen, and finishing this activity
        // closes the settings screen.
        AppUser.tokenOut(getContext());
        WalletUser.logout();
        getActivity().sendBroadcast(new Intent(Constants.action_logout));
        JumpUtil.jump(getContext(), LoginFragment.class.getName(), "");
        getActivity().finish();
    }

}
