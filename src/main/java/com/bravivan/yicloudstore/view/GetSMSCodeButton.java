/*
 * Provides a TextView that disableIn turns off and then counts down once per second through a
 * Handler. While counting it shows the remaining seconds through a format template. When the count
 * reaches 0 it re-enables itself with its default label.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class GetSMSCodeButton extends TextView {

    /**
     * Formatted with the remaining seconds as its single %s argument.
     */
    private String templete = "重新发送(%s)";
    public int seconds = 0;

    public GetSMSCodeButton(Context context) {
        super(context);
    }

    public GetSMSCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTemplete(String templete) {
        this.templete = templete;
    }

    public void disableIn(int seconds) {
        this.seconds = seconds;
        setEnabled(false);
        // Drops any countdown already in progress, so a second call restarts the count instead of
        // ticking twice per second.
        handler.removeCallbacksAndMessages(null);
        setText(String.format(templete, "" + seconds));
        handler.sendEmptyMessageDelayed(16, 1000);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick decrements before checking, so disableIn(3) shows 3, 2 and 1, then the
                // default label.
                case 16:
                    seconds = seconds - 1;
                    if (seconds == 0) {
                        setText("获取验证码");
                        setEnabled(true);
                    } else {
                        setText(String.format(templete, "" + seconds));
                        handler.sendEmptyMessageDelayed(16, 1000);
                    }
                    break;
            }
        }
    };
}
