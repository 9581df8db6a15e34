// Stand-in for com.umeng.socialize.ShareAction (Umeng share SDK), written for this project from the
// app's callers only. share() hands the link (text) or the image (a PNG in the cache dir) to the
// platform's app with ACTION_SEND when that app is installed, and reports onStart, then onResult
// (or onError when it is not installed), to the callback on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private Object mMedia;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        Throwable error = null;
        if (!UMShareAPI.get(mActivity).isInstall(mActivity, platform)) {
            error = new IllegalStateException(platform + " is not installed");
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setPackage(UMShareAPI.packageOf(platform));
            if (mMedia instanceof UMWeb) {
                UMWeb web = (UMWeb) mMedia;
                send.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                        .putExtra(Intent.EXTRA_TEXT, web.getDescription() + "\n" + web.toUrl());
            } else {
                try {
                    send.setType("image/png").putExtra(Intent.EXTRA_STREAM, toUri((UMImage) mMedia));
                } catch (IOException e) {
                    error = e;
                }
            }
            if (error == null) {
                mActivity.startActivity(send);
            }
        }
        final UMShareListener listener = mListener;
        final Throwable failure = error;
        if (listener == null) {
            return;
        }
        // The callback fires as soon as the send intent has been started, without waiting for the
        // other app. onCancel is never called here. The Umeng SDK reports the real outcome once
        // the share returns to the activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (failure == null) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, failure);
                }
            }
        });
    }

    private Uri toUri(UMImage image) throws IOException {
        if (image.toUrl() != null) {
            return Uri.parse(image.toUrl());
        }
        File file = new File(mActivity.getCacheDir(), "umeng_share.png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            image.asBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
