/*
 * Draws a count badge over another view without changing that view's layout: bindTarget adds the
 * badge to the overlay of the target's parent and listens for the target's layout changes,
 * layoutOverTarget gives the badge the target's exact bounds, and onDraw paints a rounded red
 * badge at the top-right corner. Every setter stores its value and calls invalidate, so changes
 * show on the next draw.
 */
package com.bravivan.yicloudstore.view.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * A badge view. bindTarget puts it into the overlay of the target's parent, over the target's
 * bounds, so the target's layout is left as it is.
 */
public class QBadgeView extends View implements Badge {

    private View target;
    private int number = 0;
    private float padding;
    private float offsetX;
    private float offsetY;
    private boolean showShadow = true;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    /**
     * Children of a ViewGroupOverlay are not laid out by the parent, so the badge copies the
     * target's bounds again whenever they change.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            layoutOverTarget();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.parseColor("#E62129"));
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(toPx(11, TypedValue.COMPLEX_UNIT_SP));
        padding = toPx(4, TypedValue.COMPLEX_UNIT_DIP);
        offsetX = toPx(1, TypedValue.COMPLEX_UNIT_DIP);
        offsetY = offsetX;
    }

    public Badge bindTarget(View target) {
        // Rebinding first drops the old listener and leaves the old overlay, so the badge never
        // follows two targets at once.
        if (this.target != null) {
            this.target.removeOnLayoutChangeListener(layoutChangeListener);
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).getOverlay().remove(this);
            }
        }
        this.target = target;
        // A target without a ViewGroup parent is recorded, but the badge joins no overlay and gets
        // no listener, so it does not appear.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
            target.addOnLayoutChangeListener(layoutChangeListener);
            layoutOverTarget();
        }
        return this;
    }

    private void layoutOverTarget() {
        if (target == null) {
            return;
        }
        // Measuring at the target's exact size makes getWidth() in onDraw equal the target's
        // width, which puts the badge's right edge on the target's.
        measure(MeasureSpec.makeMeasureSpec(target.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(target.getHeight(), MeasureSpec.EXACTLY));
        layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        invalidate();
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        // The shown text doubles as the description, so it can be read without drawing.
        setContentDescription(getBadgeText());
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? toPx(padding, TypedValue.COMPLEX_UNIT_DIP) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? toPx(size, TypedValue.COMPLEX_UNIT_SP) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? toPx(offsetX, TypedValue.COMPLEX_UNIT_DIP) : offsetX;
        this.offsetY = isDpValue ? toPx(offsetY, TypedValue.COMPLEX_UNIT_DIP) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
        return this;
    }

    /**
     * The text the badge shows, "" while hidden.
     */
    private String getBadgeText() {
        // Negative counts are hidden just like 0; 7 shows "7" and 100 shows "99+".
        if (number <= 0) {
            return "";
        }
        return number > 99 ? "99+" : String.valueOf(number);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getBadgeText();
        if (text.isEmpty() || (target != null && target.getVisibility() != VISIBLE)) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float height = textHeight + padding * 2;
        // Width never goes below height, so one digit gives a circle and wider text a pill: with
        // 13px of text height and 4px padding the badge is 21px tall and at least 21px wide.
        float width = Math.max(height, textPaint.measureText(text) + padding * 2);
        float right = getWidth() - offsetX;
        float top = offsetY;
        badgeRect.set(right - width, top, right, top + height);
        float radius = height / 2f;
        if (showShadow) {
            // The shadow is the same rounded rect drawn 1dp lower first; the badge then covers all
            // of it except a strip along the bottom.
            float shift = toPx(1, TypedValue.COMPLEX_UNIT_DIP);
            badgeRect.offset(0, shift);
            canvas.drawRoundRect(badgeRect, radius, radius, shadowPaint);
            badgeRect.offset(0, -shift);
        }
        canvas.drawRoundRect(badgeRect, radius, radius, backgroundPaint);
        // Ascent is negative and descent positive, so subtracting half their sum puts the text's
        // visual middle on the badge's centre line.
        float baseline = badgeRect.centerY() - (fm.descent + fm.ascent) / 2f;
        canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
    }

    private float toPx(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }
}
