/*
 * Offers two entries, change payment password and recover payment password, and routes each
 * through a server check of whether a payment password exists. onClick turns the tapped row into
 * type 1 or 2, and checkPwdState asks the server. The reply decides which screen JumpUtil opens.
 */
package com.bravivan.yicloudstore.money;

import android.os.Bundle;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;

/**
 * 支付密码管理 Fragment
 */
public class PwdManageFragment extends BaseNotifyFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_manage);
        findViews();
    }

    @Override
    protected void findViews() {
        findViewById(R.id.pwd_change_layout).setOnClickListener(this);
        findViewById(R.id.pwd_find_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_change_layout:
                // 1 means change; checkPwdState compares against 1 and treats any other value as
                // recover.
                checkPwdState(1);
                break;
            case R.id.pwd_find_layout:
                checkPwdState(2);
                break;
        }
    }

    // 检测支付密码设置状态
    private void checkPwdState(final int type) {
        request(RequestBuilder.post()
                        .url("https://pay.shop.example/user/account/valipaypwd")
                        .useCookie("https://pay.shop.example")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A network failure only hides the loading indicator; no message is shown
                        // and no screen opens.
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(QDZResponse result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // Reads the pwd string from the data body, which must be a JSON object
                            // holding that key.
                            String pwdState = result.getDatabody().getAsJsonObject().get("pwd").getAsString();
                            // When a password exists, the type picks the change or recover screen.
                            // When none exists, both entries lead to the set-password screen
                            // regardless of type. Any other value opens nothing.
                            switch (pwdState) {
                                case "yes":
                                    // 有支付密码
                                    if (type == 1) {
                                        JumpUtil.jump(getContext(), ChangePwdFragment.class.getName(), "修改支付密码");
                                    } else {
                                        JumpUtil.jump(getContext(), FindPwdFragment.class.getName(), "找回支付密码");
                                    }
                                    break;
                                case "no":
                                    // 无支付密码
                                    JumpUtil.jump(getContext(), SetPwdFragment.class.getName(), "设置支付密码");
                                    break;
                            }
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

}
