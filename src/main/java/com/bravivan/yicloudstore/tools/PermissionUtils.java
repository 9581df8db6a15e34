/*
 * Asks for runtime permissions through EasyPermissions from a Fragment or an Activity, after a
 * toast that names the permission by label. showContent is the rationale text, and every request
 * uses request code 0, so callers cannot tell results apart by that code.
 */
package com.bravivan.yicloudstore.tools;

import android.app.Activity;
import android.support.v4.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {

    public static void requestPermission(Fragment fragment, String label, String showContent, String... permission) {
        ToastUtil.show("请开启“" + label + "”权限");
        EasyPermissions.requestPermissions(fragment, showContent, 0, permission);
    }

    public static void requestPermission(Activity activity, String label, String showContent, String... permission) {
        ToastUtil.show("请开启“" + label + "”权限");
        EasyPermissions.requestPermissions(activity, showContent, 0, permission);
    }

}
