package com.bravivan.yicloudstore.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class Utils {

    /**
     * Two decimals with '.', no grouping, rounded half up: 1234.5 -> "1234.50".
     */
    public static String getMoneyString(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String getRMBMoneyString(double value) {
        return "¥" + getMoneyString(value);
    }

    /**
     * At most two decimals without trailing zeros: 10.0 -> "10", 2.50 -> "2.5".
     */
    public static String getFriendNumber(double value) {
        BigDecimal number = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return number.signum() == 0 ? "0" : number.toPlainString();
    }

    /**
     * Left-pads with zeros to len digits: (3, 2) -> "03".
     */
    public static String compWithZore(int value, int len) {
        return String.format(Locale.US, "%0" + len + "d", value);
    }

    public static String getSmallImageUrl(String url) {
        return sizedImageUrl(url, 200);
    }

    public static String getMiddleImageUrl(String url) {
        return sizedImageUrl(url, 400);
    }

    public static String getBigImageUrl(String url) {
        return sizedImageUrl(url, 800);
    }

    /**
     * Asks the image server for a copy resized to the given width (a query parameter of the
     * image url). Empty and local urls stay as they are.
     */
    private static String sizedImageUrl(String url, int width) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,w_" + width;
    }

    /**
     * A null context (a dialog closed before a delayed call) opens nothing.
     */
    public static void openInputMethod(Context context, View view) {
        if (context == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The file path behind a file:// or content:// uri; null when there is none.
     */
    public static String uriToFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
