/*
 * Lets the user set a payment password confirmed by an SMS code sent to the phone shown on screen.
 * getSmsCode asks the server to text a code for the wallet's pay account. The confirm button runs
 * checkInput, which validates the fields in order and then calls setPwd. setPwd sends the pay
 * account, its seckey, an MD5 hash of the password and the code, and closes the screen only when
 * the reply's setpwd field equals "ok".
 */
package com.bravivan.yicloudstore.money;

import android.os.Bundle;
import android.text.TextUtils;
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
 * 设置支付密码 Fragment
 */
public class SetPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText pwdEditText;
    private EditText pwdConfirmEditText;
    private EditText smsCodeEditText;
    private GetSMSCodeButton getSmsCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_set);
        findViews();
    }

    @Override
    protected void findViews() {
        pwdEditText = findViewById(R.id.set_pwd_value);
        pwdConfirmEditText = findViewById(R.id.set_pwd_confirm_value);
        TextView phoneTextView = findViewById(R.id.set_phone_value);
        // The phone number is display only; the code request identifies the user by pay account,
        // not by this text.
        phoneTextView.setText(AppUser.getUser().getPhone());
        getSmsCodeButton = findViewById(R.id.get_code_mps);
        smsCodeEditText = findViewById(R.id.set_pwd_code_value);
        getSmsCodeButton.setOnClickListener(this);
        findViewById(R.id.set_pwd_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code_mps:
                getSmsCode();
                break;
            case R.id.set_pwd_confirm:
                checkInput();
                break;
        }
    }

    // 检测输入
    private void checkInput() {
        String pwd = pwdEditText.getText().toString();
        // The length must be exactly 6; "12345" stops here with the six-digit prompt before the
        // confirmation field is read.
        if (pwd.length() != 6) {
            ToastUtil.show("请输入6位数字支付密码");
            return;
        }
        String pwdConfirm = pwdConfirmEditText.getText().toString();
        // An empty confirmation gets its own message before the equality check, which would
        // otherwise report it as a mismatch.
        if (TextUtils.isEmpty(pwdConfirm)) {
            ToastUtil.show("确认密码不能为空");
            return;
        }
        if (!pwd.equals(pwdConfirm)) {
            ToastUtil.show("两次输入的支付密码不相同");
            return;
        }
        String smsCode = smsCodeEditText.getText().toString();
        // The rule for a valid code lives in InputCheckUtil, which is passed the error text;
        // setPwd runs only when it returns true.
        if (InputCheckUtil.isRightSmsCode(smsCode, "请输入正确的验证码")) {
            setPwd(pwd, smsCode);
        }
    }

    // 获取验证码
    private void getSmsCode() {
        request(RequestBuilder.post()
                        .url("https://pay.shop.example/api/mobile/getcode")
                        .useCookie("https://pay.shop.example")
                        .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                , new QDZRequestListener() {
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
                            // The button is disabled only after the server accepts the request, so
                            // a failed send leaves it clickable for another try.
                            getSmsCodeButton.disableIn(60);
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

    // 设置支付密码
    private void setPwd(String pwd, String smsCode) {
        request(RequestBuilder.post()
                        .url("https://pay.shop.example/user/account/setpaypwd")
                        .useCookie("https://pay.shop.example")
                        .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                        .addParameter("seckey", WalletUser.getAccount().getSeckey())
                        .addParameter("paypwd", MD5.GetMD5Code(pwd))
                        .addParameter("mcode", smsCode)
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {

                    }

                    // A network failure shows the same message as a rejected setpwd value.
                    @Override
                    public void onFail(Throwable e) {
                        ToastUtil.show("设置支付密码失败");
                    }

                    @Override
                    public void onSuccess(QDZResponse result) {
                        if (result.isSuccess()) {
                            String setPwd = result.getDatabody().getAsJsonObject().get("setpwd").getAsString();
                            // Server success alone is not enough: the setpwd value must be "ok",
                            // otherwise the failure toast is shown and the screen stays open.
                            if (setPwd.equals("ok")) {
                                ToastUtil.show("设置支付密码成功");
                                getActivity().finish();
                            } else {
                                ToastUtil.show("设置支付密码失败");
                            }
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

}
