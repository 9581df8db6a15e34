/*
 * Shows toasts by passing the message and duration to YiStoreApp's shared ToastManager; the
 * one-argument form uses LENGTH_SHORT.
 */
package com.bravivan.yicloudstore.tools;

import android.widget.Toast;

import com.bravivan.yicloudstore.YiStoreApp;

public class ToastUtil {
    public static void show(CharSequence message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence message, int duration) {
        YiStoreApp.ToastManager.instance.show(message, duration);
    }
}
