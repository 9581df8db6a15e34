/*
 * Caches display density, font scale, screen size and status bar height from one init call, then
 * converts between dp, sp and pixels with those cached values. init must run before the
 * conversions and the no-argument getters, which otherwise see zeros; the Resources overloads read
 * live metrics on every call instead.
 */
package com.bravivan.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /**
     * Stays 0.0 until init; px2dip then divides by zero, giving Infinity, which the int cast turns
     * into Integer.MAX_VALUE, while dip2px returns 0.
     */
    private static double scale = 0.0;
    private static double fontScale = 0.0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int statusBarHeight = 0;

    public static void init(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
        fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // getIdentifier returns 0 when the system has no such dimen, so the height keeps its
        // earlier value, 0 on a first call.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    }

    public static int dip2px(float dipValue) {
        // Adding 0.5 before truncating rounds positive results: at density 1.5, 3 dp gives 4.5 +
        // 0.5 = 5.0, so 5.
        return (int) (dipValue * scale + 0.5d);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / scale + 0.5d);
    }

    /**
     * Uses the scaled density, so the user's font size setting counts.
     */
    public static int px2sp(float pxValue) {
        return (int) (pxValue / fontScale + 0.5d);
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight(@NonNull Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static int getScreenWidth(@NonNull Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static float getDensity(@NonNull Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.density;
    }

    public static int dp2Px(@NonNull Resources resources, int dp) {
        // Truncates with no rounding, unlike dip2px: at density 1.5, 3 dp gives 4 here but 5 from
        // dip2px.
        return (int) (getDensity(resources) * dp);
    }
}
