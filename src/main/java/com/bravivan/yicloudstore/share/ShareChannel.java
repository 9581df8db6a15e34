package com.bravivan.yicloudstore.share;

import android.support.annotation.DrawableRes;

/**
 * One channel cell of the share dialog; its name is also the key the dialog dispatches on.
 */
public class ShareChannel {

    private int icon;
    private String name;
    private String type;//"url" or "other"

    public ShareChannel(@DrawableRes int icon, String name, String type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
