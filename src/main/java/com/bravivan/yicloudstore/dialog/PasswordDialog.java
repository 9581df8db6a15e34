/*
 * Asks for the payment password on a custom keypad shown at the bottom of the screen.
 * PasswordInputView feeds key presses into PasswordView. When entry completes, PasswordView calls
 * onFinishInput, which passes the MD5 digest of the password to the Callback and closes. A "forgot
 * password" view opens the recovery page instead, and tapping the surrounding content view simply
 * dismisses.
 */
package com.bravivan.yicloudstore.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.money.FindPwdFragment;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.MD5;
import com.bravivan.yicloudstore.view.PasswordInputView;
import com.bravivan.yicloudstore.view.PasswordView;

public class PasswordDialog extends BaseDialogFragment implements PasswordView.OnFinishCallBack, View.OnClickListener {

    private View loadingView;
    private View keyboardView;

    private Callback callback;

    /**
     * This is the only place the callback is set: an empty argument bundle, the callback in a
     * field, then the dialog is shown right away.
     */
    public static void inputPassword(FragmentManager fragmentManager, Callback callback) {
        Bundle args = new Bundle();

        PasswordDialog fragment = new PasswordDialog();
        fragment.setArguments(args);
        fragment.setCallback(callback);
        fragment.show(fragmentManager, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored by the system: the callback given to inputPassword is gone.
            this.dismiss();
            return;
        }

        this.setContentView(R.layout.activity_pay_pwd);

        this.loadingView = this.findView(R.id.pay_pwd_loading);
        PasswordView passwordView = this.findView(R.id.pay_pwd_pwd);
        this.keyboardView = this.findView(R.id.pay_pwd_input);

        // The keypad view is wrapped so that its keys drive passwordView. passwordView then
        // reports the finished entry back to this dialog through OnFinishCallBack.
        PasswordInputView passwordInputView = new PasswordInputView(this.keyboardView);
        passwordInputView.setPasswordView(passwordView);
        passwordView.setOnFinishCallBack(this);

        this.findView(R.id.pay_pwd_forget).setOnClickListener(this);

        // A tap on the content view itself dismisses without calling the callback, which gives the
        // user a way to abandon entry.
        this.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordDialog.this.dismiss();
            }
        });
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        int width;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = ScreenUtil.getScreenHeight() - ScreenUtil.dip2px(32);
        } else {
            width = ScreenUtil.getScreenWidth();
        }
        return new ViewGroup.LayoutParams(width, width);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onFinishInput(String pwd) {
        // The callback is used without a null check, so the dialog must be opened through
        // inputPassword. Only the MD5 string from MD5.GetMD5Code leaves this dialog, never the
        // typed password.
        this.callback.onFinishInput(MD5.GetMD5Code(pwd));
        this.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Opens FindPwdFragment through JumpUtil with the recovery page title, then closes this
        // dialog without calling the callback.
        JumpUtil.jump(this.getActivity(), FindPwdFragment.class.getName(), "找回支付密码");
        this.dismiss();
    }

    public interface Callback {
        void onFinishInput(String pwd);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
