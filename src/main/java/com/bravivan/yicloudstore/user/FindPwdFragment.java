/*
 * Password-recovery screen that checks the phone, SMS code and new password, then chains up to
 * three POST requests. Asking for a code posts the phone number, and a successful reply disables
 * the code button for 60 seconds. Submitting posts the phone, the code and the MD5.GetMD5Code
 * value of the new password. A successful reply triggers a login request with the same phone and
 * password. When that login succeeds, AppUser.login stores the returned user and the host activity
 * finishes with result code 40, which LoginFragment checks for. Text watchers keep the clear
 * button, the eye button and the code button's enabled state in step with the input, and
 * isHideFirst tracks whether the password is masked.
 */
package com.bravivan.yicloudstore.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.InputCheckUtil;
import com.bravivan.yicloudstore.tools.MD5;
import com.bravivan.yicloudstore.tools.RegexUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.entity.User;
import com.bravivan.yicloudstore.view.EditTextView;
import com.bravivan.yicloudstore.view.GetSMSCodeButton;

//找回密码
public class FindPwdFragment extends BaseNotifyFragment implements View.OnClickListener {
    //密码眼睛按钮
    private ImageView eyeBtn;
    //删除输入手机号按钮
    private ImageView delBtn;
    //手机号输入框
    private EditTextView phoneEditText;
    //验证码输入框
    private EditTextView codeEditText;
    //新密码输入框
    private EditTextView newPwdEditText;
    //获取验证码按钮
    private GetSMSCodeButton getSMSCodeButton;
    //完成按钮（确定按钮）
    private TextView submitBtn;
    //布尔值，标记密码是否不可见
    private boolean isHideFirst = true;

    /**
     * 初始化
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up the controls. findViews then calls
        // registerViews to attach the listeners.
        setContentView(R.layout.fragment_user_find_pwd);
        findViews();
    }

    /**
     * 设置各个控件的id和监听器
     */
    @Override
    protected void findViews() {
        //设置眼睛按钮
        eyeBtn = findViewById(R.id.fp_state);
        //设置删除按钮
        delBtn = findView(R.id.phone_del);
        //设置手机输入框
        phoneEditText = findViewById(R.id.phone_fp);
        //设置验证码输入框
        codeEditText = findViewById(R.id.code_fp);
        //设置新密码输入框
        newPwdEditText = findViewById(R.id.new_pwd_fp);
        //设置获取验证码按钮
        getSMSCodeButton = findViewById(R.id.get_code_fp);
        //设置完成按钮
        submitBtn = findViewById(R.id.confirm_fp);
        //给控件设置点击事件、输入监听事件等
        registerViews();
    }

    /**
     * 给控件设置点击事件、输入监听事件等
     */
    @Override
    protected void registerViews() {
        //设置眼睛按钮的点击事件
        eyeBtn.setOnClickListener(this);
        //设置删除按钮的点击事件
        delBtn.setOnClickListener(this);
        //设置手机输入框的数据改变事件
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        //设置密码输入框的数据改变事件
        newPwdEditText.addTextChangedListener(passwordTextWatcher);
        //设置获取验证码按钮的点击事件
        getSMSCodeButton.setOnClickListener(this);
        //设置提交按钮的点击事件
        submitBtn.setOnClickListener(this);
    }

    /**
     * 各种按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // The four controls registered in registerViews (eye, clear, code and submit buttons)
        // share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.phone_del://删除手机号码
                phoneEditText.setText("");
                break;
            // For a valid number, sendSmsCode posts it. Only a reply with isSuccess true starts
            // the 60-second disable on the button; other replies go to findPasswordTip.
            case R.id.get_code_fp://获取短信验证码
                //获取手机号码
                String phone = phoneEditText.getText().toString();
                //判断手机号码是否合法
                boolean isMobileExact = RegexUtils.isMobileExact(phone);
                //若不合法
                if (!isMobileExact) {
                    //弹出提示
                    ToastUtil.show("请输入正确的手机号");
                }
                //若合法
                else {
                    //发送短信验证码
                    sendSmsCode(phoneEditText.getText().toString().trim());
                }
                break;
            case R.id.fp_state://改变密码输入框中密码是否可见的状态
                //改变眼睛按钮的可见状态
                passwordStateChange();
                break;
            // Submission goes through checkInput, which calls findPassword only after the phone,
            // the code and the password all pass.
            case R.id.confirm_fp://提交找回密码
                //校验用户输入内容
                checkInput();
                break;
        }
    }

    /**
     * 校验手机号码、校验码和密码的合法性
     */
    private void checkInput() {
        //获取手机号码
        String phone = phoneEditText.getText().toString();
        //判断手机号码是否合法
        boolean isMobileExact = RegexUtils.isMobileExact(phone);
        //如果手机号码不合法
        if (!isMobileExact) {
            //弹出提示
            ToastUtil.show("请输入正确的手机号");
        }
        //如果手机号码合法
        else {
            //获取验证码
            String code = codeEditText.getText().toString();
            //判断校验码是否合法
            boolean isRightSmsCode = InputCheckUtil.isRightSmsCode(code, "请输入正确的验证码");
            //如果校验码合法
            if (isRightSmsCode) {
                //判断密码是否合法
                String newPwd = newPwdEditText.getText().toString();
                // The InputCheckUtil methods are handed the prompt text. This method shows no
                // toast of its own when they return false; it simply stops the chain.
                boolean isRightPwd = InputCheckUtil.isRightPwd(newPwd, "请输入6-16位密码");
                //如果密码合法
                if (isRightPwd) {
                    //找回密码
                    findPassword(phone, code, newPwd);
                }
            }
        }
    }

    /**
     * 发送短信校验码
     */
    private void sendSmsCode(final String phone) {
        //构造网络请求对象
        RequestBuilder builder = RequestBuilder.post()
                //设置url
                .url("https://store.example/setting/sendmessagecode")
                //添加手机号码参数
                .addParameter("phone", phone);
        //发送网络请求
        request(builder, new RequestListener() {
            /**
             * 请求开始提示
             */
            @Override
            public void onStart() {
            }

            /**
             * 请求失败提示
             */
            @Override
            public void onFail(Throwable e) {
            }

            /**
             * 请求成功提示
             */
            @Override
            public void onSuccess(Response result) {
                //判断短信校验码是否成功
                if (result.isSuccess()) {
                    //如果短信校验码发送成功，提示等待
                    ToastUtil.show("发送中，请耐心等待");
                    //切换为无法点击的灰色状态，计时60秒
                    getSMSCodeButton.disableIn(60);
                }
                //如果短信校验码发送失败
                else {
                    //通过返回的错误码判断是哪个环节出错，并做出提示
                    findPasswordTip(result);
                }
            }
        });
    }

    /**
     * 找回密码成功
     */
    private void findPwdSuccess(Response response) {
        //提示找回密码成功
        ToastUtil.show("找回密码成功");
        //登陆并返回结果
        AppUser.login(response.convertDataToObject(User.class));
        // Result code 40 is what LoginFragment, which opened this screen with request code 18,
        // waits for before setting the isLogin flag and checking activation. AppUser.login above
        // has already stored the user and token, but not that flag.
        getActivity().setResult(40);
        // Closing the host activity delivers the result set just above.
        getActivity().finish();
    }

    /**
     * 找回密码
     *
     * @param phone  手机号码
     * @param code   验证码
     * @param newPwd 新密码
     */
    private void findPassword(final String phone, String code, final String newPwd) {
        //构造网络请求对象
        RequestBuilder builder = RequestBuilder.post()
                //设置url
                .url("https://store.example/user/forget")
                //设置手机号码参数
                .addParameter("phone", phone)
                //设置验证码参数
                .addParameter("code", code)
                //设置新密码参数
                .addParameter("newpassword", MD5.GetMD5Code(newPwd));
        //发送网络请求
        request(builder, new RequestListener() {
            /**
             * 请求开始提示
             */
            @Override
            public void onStart() {
            }

            /**
             * 请求失败提示
             */
            @Override
            public void onFail(Throwable e) {
                // Only a failed request reaches here. A refusal from the server arrives in
                // onSuccess with isSuccess false and shows the server's message instead.
                ToastUtil.show("找回密码失败");
            }

            /**
             * 请求成功提示
             */
            @Override
            public void onSuccess(Response result) {
                //若找回密码成功
                if (result.isSuccess()) {
                    //直接登陆
                    directLogin(phone, newPwd);
                }
                //若找回密码不成功，获得错误信息并提示
                else {
                    // The forget request was refused, so the server's message is shown and no
                    // login request is sent.
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 找回密码后，自动登陆
     *
     * @param phone 手机号码
     * @param newPwd 新密码
     */
    private void directLogin(String phone, String newPwd) {
        //构造网络请求对象
        RequestBuilder builder = RequestBuilder.post()
                //设置url
                .url("https://store.example/user/login")
                //设置手机号码参数
                .addParameter("username", phone)
                //设置密码参数
                .addParameter("password", MD5.GetMD5Code(newPwd));
        //发送网络请求
        request(builder, new RequestListener() {
            /**
             * 请求开始提示
             */
            @Override
            public void onStart() {
            }

            /**
             * 请求失败提示
             */
            @Override
            public void onFail(Throwable e) {

            }

            /**
             * 请求成功提示
             */
            @Override
            public void onSuccess(Response result) {
                //若登陆成功
                if (result.isSuccess()) {
                    //找回密码成功
                    findPwdSuccess(result);
                }
                //若登陆不成功，获取错误信息并提示
                else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 根据返回的错误码提示错误信息
     */
    private void findPasswordTip(Response response) {
        //获取状态码和错误码
        int state = response.getState();
        // Used only when the SMS-code request reports failure. A toast appears only for state 500
        // with errcode 0; state 500 with errcode 3, for example, falls through the switch and
        // shows nothing, as does any other state.
        int errorCode = response.getErrcode();
        //如果返回的是错误服务码
        if (state == 500) {
            //根据返回的错误码弹出提示
            switch (errorCode) {
                case 0:
                    ToastUtil.show(response.getMessage());
                    break;
            }
        }
    }

    /**
     * 改变密码状态（可见和不可见）
     */
    private void passwordStateChange() {
        //若密码不可见，则设为可见；若密码可见，则设为不可见
        if (isHideFirst) {
            // isHideFirst starts true, so the first tap unmasks the password and the next tap
            // masks it again.
            showPassword();
        } else {
            hidePassword();
        }
        //将光标移到密码末尾
        int index = newPwdEditText.getText().toString().length();
        // Places the cursor after the last character; for an eight-character password the
        // selection index is 8.
        newPwdEditText.setSelection(index);
    }

    /**
     * 设置密码可见
     */
    private void showPassword() {
        eyeBtn.setImageResource(R.mipmap.eye_open);
        HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
        // HideReturnsTransformationMethod displays the typed characters, replacing the masking
        // method.
        newPwdEditText.setTransformationMethod(method);
        // Flipping the flag sends the next tap to hidePassword.
        isHideFirst = false;
    }

    /**
     * 设置密码不可见
     */
    private void hidePassword() {
        eyeBtn.setImageResource(R.mipmap.eye_close);
        TransformationMethod method = PasswordTransformationMethod.getInstance();
        // PasswordTransformationMethod masks each character of the field.
        newPwdEditText.setTransformationMethod(method);
        isHideFirst = true;
    }

    /**
     * 修改手机号码时，判断能否让获取验证码按钮可用
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Runs after every edit, including the setText("") from the clear button, so clearing the
        // field also hides the clear button and disables the code button. In checkPhoneInput the
        // code button is enabled only when the number passes RegexUtils.isMobileExact and the
        // button's seconds field is 0. A valid number therefore still leaves it disabled while
        // seconds is non-zero.
        @Override
        public void afterTextChanged(Editable s) {
            //检查是否在输入手机号
            checkPhoneInput();
        }
    };

    /**
     * 检查是否在输入手机号，并判断是否可以点击获取验证码按钮
     */
    private void checkPhoneInput() {
        //获取手机号
        String phoneStr = phoneEditText.getText().toString();
        //若不为空
        if (!TextUtils.isEmpty(phoneStr)) {
            //设置删除图标可见
            delBtn.setVisibility(View.VISIBLE);
        }
        //若为空
        else {
            //设置删除图标不可见
            delBtn.setVisibility(View.GONE);
        }
        //对电话号码进行校验
        boolean isMobileExact = RegexUtils.isMobileExact(phoneStr);
        //设置获取验证码按钮是否可点击
        getSMSCodeButton.setEnabled(isMobileExact && getSMSCodeButton.seconds == 0);
    }

    /**
     * 修改密码时，判断能否让眼睛图标可见
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The eye button is shown only while the new-password field has text. Deleting every
        // character hides it but leaves isHideFirst unchanged, so the masking state carries over
        // when typing resumes.
        @Override
        public void afterTextChanged(Editable s) {
            //检查是否在输入密码
            checkPasswordInput();
        }
    };

    /**
     * 检查是否在输入密码，并设置眼睛图标的可见性
     */
    private void checkPasswordInput() {
        //获取密码
        String passwordStr = newPwdEditText.getText().toString();
        //若不为空
        if (!TextUtils.isEmpty(passwordStr)) {
            //设置眼睛图标可见
            eyeBtn.setVisibility(View.VISIBLE);
        }
        //若为空
        else {
            //设置眼睛图标不可见
            eyeBtn.setVisibility(View.GONE);
        }
    }

}
