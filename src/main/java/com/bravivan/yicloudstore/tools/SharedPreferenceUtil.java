/*
 * Reads and writes string and boolean values in a single private preferences file. Each call
 * resolves that file again through prefs.
 */
package com.bravivan.yicloudstore.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravivan.yicloudstore.YiStoreApp;

/**
 * All app settings live in one preferences file.
 */
public class SharedPreferenceUtil {

    private static final String NAME = "yicloudstore";

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to the application instance, so code without an activity at
        // hand can still read and write.
        Context c = context != null ? context : YiStoreApp.getInstance();
        return c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringContent(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveStringContent(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeContent(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean getBooleanContent(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBooleanContent(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
