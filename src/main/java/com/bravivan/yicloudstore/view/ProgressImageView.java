package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image with an upload overlay: while the progress is below 1 the part not yet uploaded is
 * dimmed and the percentage is shown; after setFail() the whole image is dimmed with a notice.
 */
public class ProgressImageView extends ImageView {

    /** Below 0: no upload shown. */
    private float progress = -1;
    private boolean failed = false;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint.setColor(Color.argb(150, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    /**
     * @param progress uploaded share, 0 to 1; at 1 the overlay is gone
     */
    public void setProgress(float progress) {
        this.failed = false;
        this.progress = Math.min(progress, 1f);
        invalidate();
    }

    public void setFail() {
        this.failed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float textY = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        if (failed) {
            canvas.drawRect(0, 0, width, height, maskPaint);
            canvas.drawText("上传失败", width / 2f, textY, textPaint);
        } else if (progress >= 0 && progress < 1) {
            // The uploaded share is uncovered from the bottom up.
            canvas.drawRect(0, 0, width, height * (1 - progress), maskPaint);
            canvas.drawText(Math.round(progress * 100) + "%", width / 2f, textY, textPaint);
        }
    }
}
