/*
 * Lets the user reset the wallet payment password by confirming an SMS code sent to the phone
 * shown on screen. onCreate inflates the layout and binds the views, and onClick sends each button
 * to one of two requests. The code button posts the wallet pay account and, on success, locks
 * itself through disableIn(60). The commit button runs checkInput, which calls findPwd only when
 * every check passes. Both requests read the account that WalletUser holds and reuse the
 * payment-host cookie, both of which the login requests in the other money screens store.
 */
package com.bravivan.yicloudstore.money;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.InputCheckUtil;
import com.bravivan.yicloudstore.tools.MD5;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.GetSMSCodeButton;

/**
 * 找回支付密码
 */

public class FindPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Read only by checkInput when the commit button is pressed.
     */
    private EditText newPwdEditText, confirmNewPwdEditText, smsCodeEditText;

    /**
     * Kept as a field so that the success callback of getSmsCode can lock this button.
     */
    private GetSMSCodeButton getSmsCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_find);
        // findViews must run after setContentView because it looks up views in that layout.
        findViews();
    }

    @Override
    protected void findViews() {
        newPwdEditText = findViewById(R.id.find_pwd_new_value);
        confirmNewPwdEditText = findViewById(R.id.find_pwd_new_confirm_value);
        TextView phoneTextView = findViewById(R.id.find_pwd_phone);
        phoneTextView.setText(AppUser.getUser().getPhone());
        getSmsCodeButton = findViewById(R.id.get_code_mpf);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        getSmsCodeButton.setOnClickListener(this);
        smsCodeEditText = findViewById(R.id.find_pwd_code_value);
        findViewById(R.id.find_pwd_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.get_code_mpf:
                getSmsCode();
                break;
            case R.id.find_pwd_commit:
                checkInput();
                break;
        }
    }

    /**
     * 检查所有输入内容是否符合要求
     */
    private void checkInput() {
        // Only the length is checked here, so any six-character entry moves on to the next step.
        String newPwd = newPwdEditText.getText().toString();
        if (newPwd.length() != 6) {
            ToastUtil.show("请输入6位数字支付密码");
            return;
        }
        String newPwdConfirm = confirmNewPwdEditText.getText().toString();
        // The exact strings must match. A mismatch stops the flow before any request is sent.
        if (!newPwd.equals(newPwdConfirm)) {
            ToastUtil.show("两次输入的支付密码不相同");
            return;
        }

        String smsCode = smsCodeEditText.getText().toString();
        // The second argument is the message used when the code is rejected. findPwd runs only
        // when this check returns true.
        if (InputCheckUtil.isRightSmsCode(smsCode, "请输入正确的验证码")) {
            findPwd(newPwd, smsCode);
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
        // Sends only the pay account and relies on the cookie saved by an earlier payment-system
        // login.
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/api/mobile/getcode")
                .useCookie("https://pay.cloudshop.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount());
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("验证码发送失败");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("验证码发送成功，请注意查收短信");
                    // On success the button is locked through disableIn(60) so that a new code
                    // can't be requested at once. On a server-side failure it stays usable.
                    getSmsCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    /**
     * 修改支付密码
     *
     * @param newPwd 新密码
     */
    private void findPwd(String newPwd, String smsCode) {
        // The new password is sent as its MD5 hash, together with the account's seckey and the SMS
        // code as typed.
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/user/account/retrievepaypwd")
                .useCookie("https://pay.cloudshop.example")
                .addParameter("seckey", WalletUser.getAccount().getSeckey())
                .addParameter("newpaypwd", MD5.GetMD5Code(newPwd))
                .addParameter("mcode", smsCode);
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("找回支付密码失败");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                if (result.isSuccess()) {
                    ToastUtil.show("找回支付密码成功，请使用新支付密码进行交易");
                    // A successful reset closes the whole hosting activity, not just this
                    // fragment.
                    getActivity().finish();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

}
