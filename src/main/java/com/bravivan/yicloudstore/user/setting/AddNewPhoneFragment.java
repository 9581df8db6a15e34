/*
 * Second step of changing the account phone: the user types a new number, asks for an SMS code to
 * that number, and then submits the number and code together. A text watcher on the number field
 * keeps the code button enabled only while the input passes RegexUtils.isMobileExact and the
 * button's seconds field is zero, so a code request normally carries a well-formed number.
 * Confirming checks both fields again and posts them. On success it writes the new number into the
 * cached AppUser and closes the host activity.
 */
package com.bravivan.yicloudstore.user.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.InputCheckUtil;
import com.bravivan.yicloudstore.tools.RegexUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.GetSMSCodeButton;

public class AddNewPhoneFragment extends BaseNotifyFragment implements View.OnClickListener, TextWatcher {

    private EditText newPhone;
    private EditText codeEditText;
    /**
     * disableIn disables this button after a code is sent; checkPhoneInput reads its seconds field
     * and keeps it disabled until that value is zero.
     */
    private GetSMSCodeButton getSMSCodeButton;

    private int changeTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_new_phone);
        findViews();
    }

    @Override
    protected void findViews() {
        newPhone = findViewById(R.id.add_new_phone);
        // Because this fragment is the watcher, every edit of the number calls afterTextChanged,
        // which decides again whether the code button is enabled.
        newPhone. addTextChangedListener(this);
        codeEditText = findViewById(R.id.add_new_code);
        getSMSCodeButton = findViewById(R.id.get_code_anp);
        getSMSCodeButton.setOnClickListener(this);

        findViewById(R.id.add_phone_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_anp:
                getSmsCode();
                break;
            case R.id.add_phone_confirm:
                checkInput();
                break;
        }
    }

    /**
     * Posts the raw text of the number field with no check here; it relies on checkPhoneInput
     * having enabled the button only for a valid number.
     */
    private void getSmsCode() {
        request(RequestBuilder.post().url("https://store-api.example/setting/sendmessagecode")
                .addParameter("phone", newPhone.getText().toString()), new RequestListener() {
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
                    // Passes 60 to disableIn so the same number cannot be asked for again straight
                    // away. A server error only shows its message and leaves the button as it was.
                    getSMSCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * phone is final because the anonymous listener reads it in onSuccess, after the request
     * completes.
     */
    private void setPhone(final String phone, String code) {
        request(RequestBuilder.post().url("https://store-api.example/setting/phone").addParameter("phone", phone)
                .addParameter("code", code), new RequestListener() {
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
                    // Updates the in-memory user first, then passes that same object to
                    // setUserInfo so the stored copy matches before the activity closes.
                    AppUser.getUser().setPhone(phone);
                    AppUser.setUserInfo(AppUser.getUser());
                    getActivity().finish();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * The number is checked before the code, so a bad number shows only the number message. For
     * example "123" stops here, and the code field is not read. isRightSmsCode is given the error
     * text itself, and no toast follows here when it returns false.
     */
    private void checkInput() {
        String phone = newPhone.getText().toString();
        boolean isRightPhone = RegexUtils.isMobileExact(phone);
        if (!isRightPhone) {
            ToastUtil.show("请输入正确的手机号");
        } else {
            String code = codeEditText.getText().toString();
            boolean isRightCode = InputCheckUtil.isRightSmsCode(code, "请输入正确的验证码");
            if (isRightCode) {
                setPhone(phone, code);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        checkPhoneInput();
    }

    private void checkPhoneInput() {
        String phoneStr = newPhone.getText().toString();
        boolean isMobile = RegexUtils.isMobileExact(phoneStr);
        // Both conditions must hold. A valid number typed while seconds is non-zero leaves the
        // button disabled.
        getSMSCodeButton.setEnabled(isMobile && getSMSCodeButton.seconds == 0);
    }


}
