/*
 * Covers an activity's window with an ImageView that holds a blurred, downscaled drawing of its
 * decor view while a dialog is up, or with a plain dim colour when no snapshot is made. onResume
 * builds the overlay and adds it to the decor view; onDismiss and onDetach take it off again. The
 * blurredView field is the state these calls share: when it is non-null and has a parent, an
 * overlay is on screen. The blur works on int pixel arrays, three horizontal and vertical passes
 * of a clipped moving average.
 */
package com.bravivan.yicloudstore.view.blurdialogfragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Lays a blurred snapshot of an activity over it while a dialog is shown above. The blur is a
 * plain software box blur of a downscaled snapshot; when no snapshot can be taken (e.g. the
 * window has no size yet) a dimmed layer is used instead.
 */
public class BlurDialogEngine {

    /**
     * Black at alpha 100 of 255, the whole overlay when no blurred bitmap was made.
     */
    private static final int DIM_COLOR = Color.argb(100, 0, 0, 0);

    private Activity holdingActivity;
    private ImageView blurredView;
    /**
     * Counted in pixels of the downscaled bitmap, so on screen the spread is about radius times
     * downScaleFactor; 0 skips the blur.
     */
    private int blurRadius = 8;
    /**
     * With 4, a 1080x1920 decor view becomes a 270x480 bitmap, which is 16 times fewer pixels to
     * blur.
     */
    private float downScaleFactor = 4f;
    private boolean blurActionBar = false;

    public BlurDialogEngine(Activity holdingActivity) {
        this.holdingActivity = holdingActivity;
    }

    public void setBlurRadius(int radius) {
        // A negative radius becomes 0, which takeBlurredSnapshot reads as no blur at all.
        this.blurRadius = Math.max(0, radius);
    }

    public void setDownScaleFactor(float factor) {
        // Kept at 1 or more, so the bitmap is never larger than the view and the division never
        // uses 0.
        this.downScaleFactor = Math.max(1f, factor);
    }

    /**
     * @param blurActionBar false leaves a shown action bar unblurred
     */
    public void setBlurActionBar(boolean blurActionBar) {
        this.blurActionBar = blurActionBar;
    }

    /**
     * RenderScript is not used here; the software blur serves every case.
     */
    public void setUseRenderScript(boolean useRenderScript) {
    }

    /**
     * Blurs the activity behind the dialog, unless a kept (retained) blur is still shown.
     */
    public void onResume(boolean retainedInstance) {
        // After onDetach the activity is null, so a late onResume does nothing.
        if (holdingActivity == null) {
            return;
        }
        // An overlay already attached is kept for a retained instance; otherwise it is removed so
        // a fresh snapshot replaces it and two overlays never stack.
        if (blurredView != null && blurredView.getParent() != null) {
            if (retainedInstance) {
                return;
            }
            removeBlurredView();
        }
        View decor = holdingActivity.getWindow().getDecorView();
        // The overlay is added as a child of the decor view, so that view must be able to hold
        // children.
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        // If the action bar is to stay sharp, both the snapshot and the overlay start at its
        // bottom edge.
        int top = blurActionBar ? 0 : getActionBarBottom();
        blurredView = new ImageView(holdingActivity);
        blurredView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap blurred = null;
        // A large window can fail to allocate or draw; any such error ends in the dim fallback
        // rather than in a crash.
        try {
            blurred = takeBlurredSnapshot(decor, top);
        } catch (RuntimeException | OutOfMemoryError e) {
            blurred = null;
        }
        if (blurred != null) {
            blurredView.setImageBitmap(blurred);
            // A faint dark tint over the blur so the dialog stands out.
            blurredView.setColorFilter(Color.argb(40, 0, 0, 0));
        } else {
            blurredView.setBackgroundColor(DIM_COLOR);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same offset as the snapshot, so the blurred image lines up with the content under
        // it.
        params.topMargin = top;
        ((ViewGroup) decor).addView(blurredView, params);
    }

    public void onDismiss() {
        removeBlurredView();
    }

    public void onDetach() {
        removeBlurredView();
        // Drops the activity reference; every later onResume call returns at once.
        holdingActivity = null;
    }

    private void removeBlurredView() {
        if (blurredView != null) {
            // The view is taken off only if it is still attached, but the field is cleared either
            // way so the next onResume builds a new one.
            if (blurredView.getParent() instanceof ViewGroup) {
                ((ViewGroup) blurredView.getParent()).removeView(blurredView);
            }
            blurredView = null;
        }
    }

    private int getActionBarBottom() {
        if (holdingActivity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) holdingActivity).getSupportActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                // The decor view also spans the status bar above the action bar, so both heights
                // give the offset from its top.
                return actionBar.getHeight() + statusBarHeight();
            }
        } else if (holdingActivity.getActionBar() != null && holdingActivity.getActionBar().isShowing()) {
            return holdingActivity.getActionBar().getHeight() + statusBarHeight();
        }
        return 0;
    }

    private int statusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; 0 when it does not exist.
        int id = holdingActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? holdingActivity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Draws the decor view below top into a bitmap downscaled by downScaleFactor and blurs it.
     * Returns null when the view has no size.
     */
    private Bitmap takeBlurredSnapshot(View decor, int top) {
        int width = decor.getWidth();
        // Only the part below top is drawn into the snapshot.
        int height = decor.getHeight() - top;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // For example 1080 / 4 gives 270; Math.max keeps at least one pixel for very small views.
        int scaledWidth = Math.max(1, (int) (width / downScaleFactor));
        int scaledHeight = Math.max(1, (int) (height / downScaleFactor));
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / downScaleFactor, 1f / downScaleFactor);
        // Applied after the scale, so the shift is in view pixels: the row at y = top lands on
        // bitmap row 0.
        canvas.translate(0, -top);
        // Painting white first keeps see-through parts of the window from blurring as transparent
        // pixels.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (blurRadius > 0) {
            boxBlur(bitmap, blurRadius);
        }
        return bitmap;
    }

    /**
     * Three passes of a horizontal and a vertical box blur, which come close to a gaussian blur.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two full-size arrays, used in turn as input and output for each pass.
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass writes rows into buffer and then columns back into pixels, so the result is in
        // pixels when the loop ends.
        for (int pass = 0; pass < 3; pass++) {
            blurLine(pixels, buffer, w, h, radius, true);
            blurLine(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurLine(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        // Horizontal: each line is a row of w pixels; vertical: a column of h pixels.
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges: with radius 8, i = 0 averages 9 pixels while
                // inner ones average 17.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                for (int k = from; k <= to; k++) {
                    int color = in[horizontal ? line * w + k : k * w + line];
                    // Unsigned shift, so an alpha of 128 or more does not come out negative.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                // Each average stays within 0..255, so the channels pack back without masking.
                out[horizontal ? line * w + i : i * w + line] =
                        ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
