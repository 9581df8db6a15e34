/*
 * Loads remote or resource images into ImageViews through Glide, either as they are, with rounded
 * corners, or cropped to a circle. Each public load first checks canLoad or usable, which skip a
 * null view or a destroyed activity. For an empty url, the view is also cleared, so a reused view
 * does not keep an older picture. Url strings pass through RequestUtil.route before loading. The
 * two BitmapTransformation subclasses paint the cropped bitmap through a BitmapShader onto an
 * ARGB_8888 bitmap taken from Glide's pool.
 */
package com.bravivan.yicloudstore.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Image loading through Glide. A null or empty url clears the view.
 */
public class ImageLoadUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context, url, imageView)) {
            return;
        }
        // dontAnimate turns off Glide's fade-in, so the image appears at once when it is ready.
        Glide.with(context).load(RequestUtil.route(url)).dontAnimate().into(imageView);
    }

    /**
     * Centre-cropped with rounded corners of radius px.
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView, int radius) {
        if (!canLoad(context, url, imageView)) {
            return;
        }
        Glide.with(context).load(RequestUtil.route(url)).dontAnimate()
                .transform(new RoundTransform(context, radius)).into(imageView);
    }

    public static void loadRoundImage(Context context, @DrawableRes int resId, ImageView imageView, int radius) {
        if (!usable(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(resId).dontAnimate()
                .transform(new RoundTransform(context, radius)).into(imageView);
    }

    public static void loadCircleImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context, url, imageView)) {
            return;
        }
        Glide.with(context).load(RequestUtil.route(url)).dontAnimate()
                .transform(new CircleTransform(context)).into(imageView);
    }

    private static boolean canLoad(Context context, String url, ImageView imageView) {
        if (imageView == null || !usable(context)) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            // Cancels any pending Glide load for this view first, so a late answer cannot
            // overwrite the empty drawable set next.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
            return false;
        }
        return true;
    }

    /**
     * Glide refuses loads for a destroyed activity (e.g. an answer arriving after the screen closed).
     */
    private static boolean usable(Context context) {
        // A context that is not an Activity, such as the application, counts as usable whenever it
        // is non-null.
        return context != null && !(context instanceof Activity && ((Activity) context).isDestroyed());
    }

    private static class RoundTransform extends BitmapTransformation {
        private final int radius;

        RoundTransform(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Centre-crops to outWidth x outHeight first, so the corners are cut from the area
            // actually shown. The first pool bitmap is offered as the target of that crop.
            Bitmap source = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888),
                    toTransform, outWidth, outHeight);
            // A second pool bitmap receives the rounded copy. pool.get can return null when no
            // bitmap of that size is pooled, hence the fallback.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The CLAMP shader fills the rounded rectangle with the cropped pixels. radius is used
            // for both the x and y arcs, so radius 10 on a 200x100 bitmap gives 10 px arcs at each
            // corner.
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id includes radius so Glide caches different radii separately, while equal radii
            // share cache entries.
            return "ImageLoadUtils.RoundTransform(" + radius + ")";
        }
    }

    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Takes the centred square: a 300x200 bitmap gives size 200, x 50 and y 0. outWidth
            // and outHeight are not used, so the circle's diameter is the source's shorter side.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap square = Bitmap.createBitmap(toTransform, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Centre and radius are both half the side, so the circle touches all four edges of
            // the square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // A fixed id, since every circle crop has the same parameters.
            return "ImageLoadUtils.CircleTransform";
        }
    }
}
