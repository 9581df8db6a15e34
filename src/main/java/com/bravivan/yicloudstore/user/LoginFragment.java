/*
 * Phone-and-password login screen. Submitting checks that the account and password are non-empty
 * and that the password passes InputCheckUtil.isRightPwd. It then posts the phone as username with
 * the MD5.GetMD5Code value of the password. On success the returned user is stored through
 * AppUser.setNewLogin and AppUser.login, and the base activity's checkActState runs. The
 * forgot-password link opens FindPwdFragment with request code 18. When that screen returns result
 * code 40, after saving the user itself, onActivityResult repeats the same login steps. Text
 * watchers show the clear and eye buttons only while their fields hold text, and isHideFirst
 * tracks whether the password is masked.
 */
package com.bravivan.yicloudstore.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.InputCheckUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.MD5;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.entity.User;
import com.bravivan.yicloudstore.view.EditTextView;

//登陆页
public class LoginFragment extends BaseNotifyFragment implements View.OnClickListener {
    //密码可见的眼睛图标
    private ImageView eyeBtn;
    //返回上一页按钮
    private ImageView backBtn;
    //删除手机号码按钮
    private ImageView delBtn;
    //手机号码输入框
    private EditTextView phoneEditText;
    //密码输入框
    private EditTextView passwordEditText;
    //登陆按钮
    private TextView loginBtn;
    //忘记密码按钮
    private TextView forgetPwdBtn;
    //布尔值，判断密码是否不可见
    private boolean isHideFirst = true;

    /**
     * 静态方法，跳转到登陆界面
     */
    public static void loginVisitor(Context context) {
        // Static, so any caller holding a Context can open the login screen through JumpUtil.jump
        // without a fragment instance.
        JumpUtil.jump(context, LoginFragment.class.getName(), "");
    }

    /**
     * 初始化
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container activity may be absent, so the soft-input mode is set only when one
        // exists. ADJUST_PAN pans the window to keep the focused field in view instead of resizing
        // the layout.
        ContainerActivity activity = this.getContainerActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // The layout must be set before findViews looks up the controls. findViews then calls
        // registerViews.
        setContentView(R.layout.fragment_password_login);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.hideNavigationBar();
    }

    /**
     * 组建各控件的id
     */
    @Override
    protected void findViews() {
        //设置密码眼睛图标的id
        eyeBtn = findViewById(R.id.pl_state);
        //设置返回按钮的id
        backBtn = findView(R.id.back_pl);
        //设置删除按钮的id
        delBtn = findViewById(R.id.phone_del);
        //设置手机输入框的id
        phoneEditText = findViewById(R.id.phone_pl);
        //设置密码输入框的id
        passwordEditText = findViewById(R.id.password_pl);
        //设置登陆按钮的id
        loginBtn = findViewById(R.id.login_pl);
        //设置忘记密码按钮的id
        forgetPwdBtn = findViewById(R.id.forget_pl);
        //设置注册事件
        registerViews();
    }

    /**
     * 设置监听器等
     */
    @Override
    protected void registerViews() {
        //设置返回按钮的点击事件
        backBtn.setOnClickListener(this);
        //设置眼睛按钮的点击事件
        eyeBtn.setOnClickListener(this);
        //设置删除按钮的点击事件
        delBtn.setOnClickListener(this);
        //设置登陆按钮的点击事件
        loginBtn.setOnClickListener(this);
        //设置忘记密码按钮的点击事件
        forgetPwdBtn.setOnClickListener(this);
        //设置密码输入框的输入监听事件
        passwordEditText.addTextChangedListener(passwordTextWatcher);
        //设置手机号码输入框的输入监听事件
        phoneEditText.addTextChangedListener(phoneTextWatcher);
    }

    /**
     * 各控件的点击事件
     */
    @Override
    public void onClick(View v) {
        //根据id，设置不同的点击事件
        switch (v.getId()) {
            // Back closes the whole host activity, not just this fragment.
            case R.id.back_pl://返回按钮
                getActivity().finish();
                break;
            case R.id.phone_del://删除手机号码
                phoneEditText.setText("");
                break;
            case R.id.pl_state://改变密码眼睛图标的状态
                passwordStateChange();
                break;
            // checkInput stops at the first failing check: empty account, then empty password,
            // then InputCheckUtil.isRightPwd. Only when all pass does passwordLogin run. The
            // account is not matched against a phone pattern here, unlike on the recovery screen.
            case R.id.login_pl://登陆
                checkInput();
                break;
            case R.id.forget_pl://跳转到 忘记密码 界面
                // Started for a result with request code 18. onActivityResult acts only when
                // FindPwdFragment answers with result code 40.
                JumpUtil.jumpForResult(this,
                        FindPwdFragment.class.getName(),
                        "找回密码",
                        18
                );
                break;
        }
    }

    /**
     * 判断用户输入是否合法，若合法，则作登陆处理
     */
    private void checkInput() {
        //获取用户输入的账号
        String phone = phoneEditText.getText().toString();
        //判断账号是否为空
        boolean isHasPhone = InputCheckUtil.isEmpty(phone, "请输入账号");
        //若账号不为空
        if (!isHasPhone) {
            //获取用户输入的密码
            String password = passwordEditText.getText().toString();
            //判断密码是否为空
            boolean isHasPwd = InputCheckUtil.isEmpty(password, "请输入密码");
            //若密码不为空
            if (!isHasPwd) {
                //判断密码位数是否合法
                boolean isLegalPwd = InputCheckUtil.isRightPwd(password, "请输入6-16位密码");
                //若密码位数合法
                if (isLegalPwd) {
                    //密码登陆
                    passwordLogin(phone, password);
                }
            }
        }
    }

    /**
     * 改变密码的明暗状态
     */
    private void passwordStateChange() {
        //若密码不可见，则设为可见；若密码可见，则设为不可见
        if (isHideFirst) {
            // isHideFirst starts true, so the first tap on the eye unmasks the password and the
            // next tap masks it again.
            showPassword();
        } else {
            hidePassword();
        }
        //将光标移到密码末尾
        int index = passwordEditText.getText().toString().length();
        // Places the cursor after the last character; for a ten-character password the selection
        // index is 10.
        passwordEditText.setSelection(index);
    }

    /**
     * 设置密码可见
     */
    private void showPassword() {
        eyeBtn.setImageResource(R.mipmap.eye_open);
        HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
        // HideReturnsTransformationMethod displays the typed characters; the flag below sends the
        // next tap to hidePassword.
        passwordEditText.setTransformationMethod(method);
        isHideFirst = false;
    }

    /**
     * 设置密码不可见
     */
    private void hidePassword() {
        eyeBtn.setImageResource(R.mipmap.eye_close);
        TransformationMethod method = PasswordTransformationMethod.getInstance();
        // PasswordTransformationMethod masks each character; the flag below sends the next tap to
        // showPassword.
        passwordEditText.setTransformationMethod(method);
        isHideFirst = true;
    }

    /**
     * 用户密码登陆
     *
     * @param phone     手机号码
     * @param password  密码
     */
    private void passwordLogin(String phone, String password) {
        //构造网络请求对象
        //请求方式为POST，携带手机号码和密码参数
        RequestBuilder builder = RequestBuilder.post()
                //设置url
                .url("https://store.example/user/login")
                //设置手机号码参数
                .addParameter("username", phone)
                //设置密码参数（MD5）
                .addParameter("password", MD5.GetMD5Code(password));
        //发送网络请求
        request(builder, new RequestListener() {
            //请求开始提示
            @Override
            public void onStart() {
            }

            //请求失败提示
            @Override
            public void onFail(Throwable e) {
                // Only a failed request reaches here. A refused login arrives in onSuccess with
                // isSuccess false and shows the server's message instead.
                ToastUtil.show("登录失败，请稍后重试");
            }

            //请求完成提示
            //调用pwdLoginSuccess提示登陆成功
            @Override
            public void onSuccess(Response result) {
                //如果请求成功
                if (result.isSuccess()) {
                    //提示登陆成功
                    pwdLoginSuccess(result);
                }
                //如果请求不成功，从返回的状态信息获取错误信息，提示错误信息
                else {
                    // A refused login only shows the server message and leaves AppUser unchanged.
                    // In the success branch, pwdLoginSuccess converts the data to a User, sets the
                    // isLogin flag, stores the token and user through AppUser.login, then runs
                    // checkActState on the base activity.
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 密码登陆成功
     */
    private void pwdLoginSuccess(Response response) {
        //提示用户
        ToastUtil.show("登录成功");
        //获取用户信息
        User user = response.convertDataToObject(User.class);
        //标记为已登录
        AppUser.setNewLogin();
        //保存用户信息
        AppUser.login(user);
        //检查激活状态
        getBaseActivity().checkActState(getActivity());
    }

    /**
     * 监听器，监听密码输入框的数据改变情况
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The eye button is visible only while the password field has text. Clearing the field
        // hides it without resetting isHideFirst.
        @Override
        public void afterTextChanged(Editable s) {
            //获取密码输入框的文字内容
            String passwordStr = passwordEditText.getText().toString();
            //当密码输入框包含内容时，密码可见按钮才可见
            if (!TextUtils.isEmpty(passwordStr)) {
                eyeBtn.setVisibility(View.VISIBLE);
            } else {
                eyeBtn.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 监听器，监听手机号输入框的数据改变情况
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Unlike the password watcher, this reads the edited text from s and trims it, so a field
        // holding only spaces keeps the clear button hidden.
        @Override
        public void afterTextChanged(Editable s) {
            //获取手机输入框的文字内容
            String phoneStr = s.toString().trim();
            //当内容不为空时，删除按钮可见
            if (!TextUtils.isEmpty(phoneStr)) {
                delBtn.setVisibility(View.VISIBLE);
            } else {
                delBtn.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 活动结果
     * 若requestCode为18，且resultCode为40，则表示找回密码成功
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 is the request code passed to jumpForResult for FindPwdFragment, and 40 is the result
        // code that screen sets once its own login succeeds. Any other pair is ignored.
        if (requestCode == 18 && resultCode == 40) {
            // FindPwdFragment has already called AppUser.login, so the user is read back from
            // AppUser rather than from the Intent data.
            User user = AppUser.getUser();
            if (user != null) {
                // The recovery screen does not set the isLogin flag, so it is set here. login then
                // runs again with the same user before the activation check, in the same order as
                // pwdLoginSuccess.
                AppUser.setNewLogin();
                AppUser.login(user);
                getBaseActivity().checkActState(getActivity());
            }
        }
    }
}
