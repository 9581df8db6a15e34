/*
 * Callbacks for a share's outcome, done, failed with a cause, or cancelled, per platform.
 */
package com.bravivan.yicloudstore.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareListener {

    void onResult(SHARE_MEDIA share_media);

    void onError(SHARE_MEDIA share_media, Throwable throwable);

    void onCancel(SHARE_MEDIA share_media);
}
