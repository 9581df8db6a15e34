/*
 * First step of changing the account phone: it proves the user owns the current number before
 * AddNewPhoneFragment opens. The old number is shown masked, an SMS code is sent to the number
 * stored in AppUser, and the server checks the typed code. The flow moves to the new-number screen
 * only when the server reports success and also returns true in its data.
 */
package com.bravivan.yicloudstore.user.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.InputCheckUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.RegexUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.GetSMSCodeButton;

public class ChangePhoneFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText codeEditText;
    private GetSMSCodeButton getSMSCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_change_phone);
        findViews();
    }

    @Override
    protected void findViews() {
        TextView phoneOld = findViewById(R.id.change_phone_old);
        // phoneHide is used for display only; later requests send the stored number from AppUser,
        // not the text shown here.
        phoneOld.setText(RegexUtils.phoneHide(AppUser.getUser().getPhone()));
        codeEditText = findViewById(R.id.validate_code_value);
        getSMSCodeButton = findViewById(R.id.get_code_ucp);

        findViewById(R.id.change_phone_next).setOnClickListener(this);
        getSMSCodeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_ucp:
                getSmsCode();
                break;
            case R.id.change_phone_next:
                checkInput();
                break;
        }
    }

    /**
     * Nothing is sent if InputCheckUtil rejects the code; that helper receives the error text to
     * show.
     */
    private void checkInput() {
        String smsCode = codeEditText.getText().toString();

        boolean isRightCode = InputCheckUtil.isRightSmsCode(smsCode, "请输入正确的验证码");
        if (isRightCode) {
            validateCode(smsCode);
        }
    }

    /**
     * No number is typed on this screen. The code always goes to the phone held by
     * AppUser.getUser(), so the button needs no input watcher.
     */
    private void getSmsCode() {
        request(RequestBuilder.post().url("https://store-api.example/setting/sendmessagecode")
                .addParameter("phone", AppUser.getUser().getPhone()), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    ToastUtil.show("发送中，请耐心等待");
                    // Passes 60 to the button's disableIn after a successful send. A server error
                    // only shows the server's message.
                    getSMSCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * A GET with the phone and the code. Moving on needs two checks: isSuccess for the request
     * itself, and a boolean in data that says whether the code matched.
     */
    private void validateCode(String smsCode) {
        request(RequestBuilder.get().url("https://store-api.example/setting/validDynamicCode")
                        .addParameter("phone", AppUser.getUser().getPhone()).addParameter
                        ("code", smsCode),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoadingDialog();
                        if (result.isSuccess()) {
                            // getAsBoolean reads the data element directly, so this path expects
                            // data to be a boolean whenever isSuccess is true. If the server
                            // succeeds but returns false, the user sees the wrong-code message.
                            boolean data = result.getData().getAsBoolean();
                            if (data) {
                                JumpUtil.jump(getContext(), AddNewPhoneFragment.class.getName(), "添加新手机");
                                // Opens AddNewPhoneFragment first, then finishes this activity, so
                                // the verification step does not reappear when that screen closes.
                                getActivity().finish();
                            } else {
                                ToastUtil.show("请输入正确的验证码");
                            }

                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }
}
