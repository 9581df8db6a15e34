/*
 * Keeps the signed-in user in static fields that are backed by SharedPreferenceUtil entries, so
 * the values survive restarts and are reloaded into memory when first needed. init must run first,
 * because every other method passes the stored context to SharedPreferenceUtil. login and
 * setUserInfo write the token, the user JSON and the in-memory cache together, and clear wipes
 * both the cache and the stored keys. isLogin is true only when the separate isLogin flag set by
 * setNewLogin is present alongside a non-empty token.
 */
package com.bravivan.yicloudstore.user;

import android.content.Context;
import android.text.TextUtils;

import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.user.entity.User;

/**
 * 表示APP的用户
 */
public class AppUser {

    private static Context context;
    private static String token;
    private static String sn;
    private static User user;

    public static final String SAVE_LOGINED_USERS_KEY = "logined_users";

    public static void init(Context context) {
        AppUser.context = context;
    }

    public static User getUser() {
        // The cache is filled on the first call. If no JSON is stored, Gson parses an empty
        // object, so callers get a User with default fields instead of null.
        if (user == null) {
            String userInfo = SharedPreferenceUtil.getStringContent(context, "userInfo", "");
            if (!TextUtils.isEmpty(userInfo)) {
                user = JsonUtil.newGson().fromJson(userInfo, User.class);
            } else {
                user = JsonUtil.newGson().fromJson("{}", User.class);
            }
        }
        return user;
    }

    public static String getToken() {
        // Storage is re-read whenever the cached token is empty, so a token saved after clear is
        // picked up. The empty-string default keeps the result non-null.
        if (TextUtils.isEmpty(token)) {
            token = SharedPreferenceUtil.getStringContent(context, "token", "");
        }
        return token;
    }

    public static String getSn() {
        return getToken();
    }

    public static boolean isLogin() {
        return getNewLogin() && getUser() != null && !TextUtils.isEmpty(getToken());
    }

    public static boolean getNewLogin() {
        return SharedPreferenceUtil.getBooleanContent(context, "isLogin", false);
    }
    public static void setNewLogin() {
        SharedPreferenceUtil.saveBooleanContent(context, "isLogin", true);
    }


    public static void setActed(boolean flag) {
        SharedPreferenceUtil.saveBooleanContent(context, "isActed", flag);
    }


    public static boolean getActed() {
        return SharedPreferenceUtil.getBooleanContent(context, "isActed", false);
    }

    public static boolean getRole() {
        return getUser().getStore().isAgent();
    }

    /**
     * Does not set the isLogin flag, so isLogin stays false until setNewLogin is also called. Both
     * token and sn take the user's token.
     */
    public static void login(User user) {
        token = user.getToken();
        sn = user.getToken();
        SharedPreferenceUtil.saveStringContent(context, "token", token);
        SharedPreferenceUtil.saveStringContent(context, "sn", sn);
        setUserInfo(user);
    }


    public static void setUserInfo(User user) {
        AppUser.user = user;
        SharedPreferenceUtil.saveStringContent(context, "userInfo", JsonUtil.newGson().toJson(user));
    }

    /**
     * 退出登录
     */
    public static synchronized void tokenOut(Context context) {
        clear();
    }

    /**
     * Afterwards getToken returns empty, getUser rebuilds a default User, and isLogin and getActed
     * return false.
     */
    public static void clear() {
        user = null;
        token = "";
        sn = "";
        SharedPreferenceUtil.removeContent(context, "userInfo");
        SharedPreferenceUtil.removeContent(context, "token");
        SharedPreferenceUtil.removeContent(context, "sn");
        SharedPreferenceUtil.removeContent(context, "isLogin");
        SharedPreferenceUtil.removeContent(context, "isActed");
    }

}
