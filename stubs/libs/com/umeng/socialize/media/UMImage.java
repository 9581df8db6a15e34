// Stand-in for com.umeng.socialize.media.UMImage (Umeng share SDK), written for this project from
// the app's callers only: holds an image to share (a bitmap, a drawable resource or a URL).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {

    private Context mContext;
    private Bitmap mBitmap;
    private int mResId;
    private String mUrl;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }

    /** The image as a bitmap (null for a URL image). */
    public Bitmap asBitmap() {
        if (mBitmap == null && mResId != 0) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId);
        }
        return mBitmap;
    }
}
