package com.bravivan.yicloudstore.tools;

import android.util.Log;

public class LogUtil {

    public static void logInfo(String tag, String msg) {
        // Log rejects a null message.
        Log.i(tag, String.valueOf(msg));
    }
}
