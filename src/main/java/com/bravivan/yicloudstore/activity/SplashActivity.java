/*
 * Shows a full-screen splash that, once a network connection is found, counts down and then routes
 * the user onward. onResume runs the connection check each time, so returning from system settings
 * retries it. The check either starts the tick chain on the Handler or shows a dialog whose
 * buttons quit or open settings. Each tick updates the skip label until seconds reaches zero, and
 * tapping the label cancels pending ticks and jumps at once.
 */
package com.bravivan.yicloudstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseActivity;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private TextView timerTextView;
    /**
     * Countdown shown on the skip label; each tick shows then decrements it, so 3 gives labels 3,
     * 2, 1 and the jump on the fourth tick, about three seconds after the first.
     */
    private int seconds = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        timerTextView = findViewById(R.id.splash_jump);
        timerTextView.setOnClickListener(this);
    }

    /**
     * 是否有网络连接
     */
    protected boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // No active network yields null, so the null check must come first; a present but
        // unavailable network also counts as offline.
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable());
    }

    private void checkConnection() {
        if (isConnected()) {
            startTimer();
        } else {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("当前网络未连接，请打开网络设置？", "取消", "确定", 0);
            dialog.setCancelable(false);
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                    finish();
                }

                @Override
                public void clickNegativeButton() {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkConnection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks stops a queued message from updating the label or launching a
        // screen after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, including back, so the splash is left only through
        // the countdown, the skip label or the dialog.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.splash_jump:
                // Pending ticks are removed first so the countdown cannot call jumpToMain a second
                // time.
                handler.removeCallbacksAndMessages(null);
                jumpToMain();
                break;
        }
    }

    private void startTimer() {
        timerTextView.setVisibility(View.VISIBLE);
        // A resume while the countdown runs keeps the running tick chain rather than starting a
        // second one.
        if (!handler.hasMessages(12)) {
            handler.sendEmptyMessage(12);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 12) {
                if (seconds > 0) {
                    String secondsStr = "跳过 " + seconds;
                    timerTextView.setText(secondsStr);
                    seconds--;
                    handler.sendEmptyMessageDelayed(12, 1000);
                } else {
                    jumpToMain();
                }
            }
        }
    };

    private void jumpToMain() {
        if (AppUser.isLogin()) {
            // A logged-in user reaches the main screen only if the store is an agent or the acted
            // flag is set; otherwise login is shown.
            if (AppUser.getUser().getStore().isAgent() || AppUser.getActed()) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                jump(LoginFragment.class.getName(), "用户登录");
            }
        } else {
            jump(LoginFragment.class.getName(), "用户登录");
        }
        // Finishing removes the splash whichever screen was started.
        finish();
    }

}
