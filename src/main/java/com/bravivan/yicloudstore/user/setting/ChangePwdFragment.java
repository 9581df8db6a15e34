/*
 * Lets a signed-in user change the password and then forces a fresh login. checkInput tests the
 * old password, the new password and the confirmation in that fixed order. It stops at the first
 * failure with a toast, so only a fully valid form reaches changePwd. After the server accepts the
 * change, the session token is dropped, a logout broadcast is sent and the login screen opens.
 */
package com.bravivan.yicloudstore.user.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.Constants;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.MD5;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;

public class ChangePwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText confirmEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_change_pwd);
        findViews();
    }

    @Override
    protected void findViews() {
        oldPwdEditText = findViewById(R.id.change_pwd_old);
        newPwdEditText = findViewById(R.id.change_pwd_new);
        confirmEditText = findViewById(R.id.change_pwd_new_confirm);
        findViewById(R.id.change_pwd_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pwd_submit:
                checkInput();
                break;
        }
    }

    private void checkInput() {
        String oldPwd = oldPwdEditText.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show("请输原密码");
            return;
        }
        // The length bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail. The empty
        // check above runs first, so empty input gets its own message.
        if (oldPwd.length() < 6 || oldPwd.length() > 16) {
            ToastUtil.show("请输入6-16位原密码");
            return;
        }

        String newPwd = newPwdEditText.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show("请输入新密码");
            return;
        }
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            ToastUtil.show("请输入6-16位新密码");
            return;
        }

        String confirmPwd = confirmEditText.getText().toString();
        // equals compares exactly, so case and trailing spaces count. The confirmation has no
        // length check of its own because it must match a new password that already passed one.
        if (!confirmPwd.equals(newPwd)) {
            ToastUtil.show("两次输入的密码不同");
            return;
        }

        changePwd(oldPwd, newPwd);
    }

    private void changePwd(String oldPwd, String newPwd) {
        // Both passwords are sent after passing through MD5.GetMD5Code, not as typed.
        request(RequestBuilder.post().url("https://store-api.example/setting/password")
                .addParameter("password", MD5.GetMD5Code(oldPwd))
                .addParameter("newpassword", MD5.GetMD5Code(newPwd)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                // A transport failure shows a fixed failure message, while a server-side refusal
                // shows the server's own message.
                ToastUtil.show("修改密码失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("修改密码成功");
                    // Order of steps: clear the stored token, broadcast Constants.action_logout to
                    // registered receivers, open LoginFragment, set result code 19 for the caller,
                    // then finish.
                    AppUser.tokenOut(getContext());
                    getActivity().sendBroadcast(new Intent(Constants.action_logout));
                    JumpUtil.jump(getContext(), LoginFragment.class.getName(), "");
                    getActivity().setResult(19);
                    getActivity().finish();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

}
