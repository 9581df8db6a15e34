/*
 * Changes the wallet payment password after an SMS code check. Creation inflates the form, shows
 * the user's phone number and wires the code button and submit button to onClick. The code button
 * asks the server to text a code for the wallet account. Submit runs checkInput, which stops with
 * a toast at the first failing rule and only then calls changePwd. Old and new passwords are sent
 * as MD5 hashes along with the code, and a successful change ends the activity.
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

public class ChangePwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText confirmNewPwdEditText;
    private EditText smsCodeEditText;
    private GetSMSCodeButton getSmsCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_change);
        findViews();
    }

    @Override
    protected void findViews() {
        this.oldPwdEditText = findViewById(R.id.change_pwd_old_value);
        this.newPwdEditText = findViewById(R.id.change_pwd_new_value);
        this.confirmNewPwdEditText = findViewById(R.id.change_pwd_new_confirm_value);
        TextView phoneTextView = findViewById(R.id.change_pwd_phone);
        // The phone number is shown for reference only; the code request sends the wallet account
        // instead.
        phoneTextView.setText(AppUser.getUser().getPhone());
        this.getSmsCodeButton = findViewById(R.id.get_code_mpc);
        this.getSmsCodeButton.setOnClickListener(this);
        this.smsCodeEditText = findViewById(R.id.change_pwd_code_value);
        findViewById(R.id.change_pwd_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two wired ids act; any other view is ignored.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.get_code_mpc:
                getSmsCode();
                break;
            case R.id.change_pwd_commit:
                checkInput();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: old password length 6, new password length 6, new matching its
     * confirmation, then the SMS code through InputCheckUtil, which is given the toast text to
     * use. Example: new "123456" with confirmation "123457" stops at the match check and sends
     * nothing.
     */
    private void checkInput() {
        String oldPwd = oldPwdEditText.getText().toString();
        if (oldPwd.length() != 6) {
            // The toast asks for the six-digit original payment password; the next check uses the
            // same rule for the new one.
            ToastUtil.show("请输入6位数字原支付密码");
            return;
        }

        String newPwd = newPwdEditText.getText().toString();
        if (newPwd.length() != 6) {
            ToastUtil.show("请输入6位数字新支付密码");
            return;
        }

        String newPwdConfirm = confirmNewPwdEditText.getText().toString();
        if (!newPwd.equals(newPwdConfirm)) {
            ToastUtil.show("两次输入的支付密码不相同");
            return;
        }

        String smsCode = smsCodeEditText.getText().toString();
        if (!InputCheckUtil.isRightSmsCode(smsCode, "请输入正确的验证码")) {
            return;
        }

        this.changePwd(oldPwd, newPwd, smsCode);
    }

    /**
     * Requests an SMS code for the current wallet account; payaccount comes from WalletUser, not
     * from the phone number on screen.
     */
    private void getSmsCode() {
        request(RequestBuilder.post().url("https://pay.example/api/mobile/getcode")
                .useCookie("https://pay.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount()), new QDZRequestListener() {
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
                    // After a successful send the button is disabled through disableIn(60),
                    // holding off repeated requests.
                    getSmsCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    /**
     * Hashes both passwords with MD5 before sending, so the request carries the hashes and not the
     * typed values; the code goes as mcode.
     */
    private void changePwd(String oldPwd, String newPwd, String smsCode) {
        request(RequestBuilder.post().url("https://pay.example/user/account/modpaypwd")
                .useCookie("https://pay.example")
                .addParameter("paypwd", MD5.GetMD5Code(oldPwd))
                .addParameter("newpaypwd", MD5.GetMD5Code(newPwd))
                .addParameter("mcode", smsCode), new QDZRequestListener() {
            @Override
            public void onStart() {}

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("修改支付密码失败");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                if (result.isSuccess()) {
                    ToastUtil.show("修改支付密码成功，请使用新支付密码进行交易");
                    // On success the hosting activity is ended; on a server-side failure the form
                    // stays open with the server's message.
                    getActivity().finish();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }
}
