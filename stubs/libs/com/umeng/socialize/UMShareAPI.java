// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK), written for this project from the
// app's callers only. No share client (WeChat, QQ, Weibo) is installed here, so isInstall is false.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }
}
