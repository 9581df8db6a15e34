// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng share SDK), written for this project
// from the app's callers only: the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
