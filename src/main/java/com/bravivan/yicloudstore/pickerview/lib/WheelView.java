/*
 * Draws a vertical, optionally cyclic list of adapter items and turns touch into a selection. All
 * position state is a single pixel offset: drags change it directly, flings and settles move it
 * through an OverScroller that scrollStep advances each animation frame, and finishSettling rounds
 * it to a row, stores selectedIndex and calls the listener. setCurrentItem moves offset and index
 * without the listener. Row height comes from the centre paint's font metrics times the line
 * spacing, so text size and spacing changes recompute the offset to keep the same row centred.
 */
package com.bravivan.yicloudstore.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;

/**
 * A vertical wheel of the adapter's items. The centre row is the selection; it is drawn between
 * two divider lines, followed by the label. After a drag or fling the wheel settles on a row and
 * tells the listener.
 */
public class WheelView extends View {

    /**
     * Seven rows fit in the measured height; onDraw draws four on each side of the centre, nine in
     * all, so rows sliding in at the edges are drawn too.
     */
    private static final int VISIBLE_ITEMS = 7;

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private String label = "";
    private boolean cyclic = false;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorCenter = Color.parseColor("#2A2A2A");
    /**
     * Colour of the rows off the centre; onDraw fades it further with distance.
     */
    private int textColorOut = Color.parseColor("#A8A8A8");

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    /** Scroll offset in pixels; the selected row is offset / itemHeight. */
    private float offset = 0;
    /**
     * Changes only in setCurrentItem and finishSettling, so during a drag getCurrentItem still
     * reports the last settled row.
     */
    private int selectedIndex = 0;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;
    private boolean dragged;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * True while a fling or settle animates; scrollStep does nothing once it is false, which is
     * how touch-down and setCurrentItem stop an animation already posted.
     */
    private boolean settling = false;

    public WheelView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.parseColor("#D5D5D5"));
        // Divider is one density-independent pixel thick, but never under one pixel.
        dividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        // Gives the paints a size from the start, so getItemHeight is positive before any caller
        // sets one.
        setTextSize(18);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        // Keeps the current index if the new adapter is long enough, else moves to its last row;
        // index 30 with 28 rows becomes 27, and an empty adapter gives 0.
        setCurrentItem(Math.min(selectedIndex, Math.max(0, getCount() - 1)));
        requestLayout();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the row without telling the listener.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        settling = false;
        int count = getCount();
        // An empty wheel selects 0; other indexes are clamped, so -3 becomes 0 and 40 on 12 rows
        // becomes 11.
        selectedIndex = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        // Putting the offset exactly on the row keeps drawing and selection in step.
        offset = selectedIndex * getItemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        // A null label is stored as "" so onDraw's length check never meets null.
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setTextSize(float sp) {
        // The size is converted from sp with the display metrics; 18 sp at a scaled density of 2
        // gives 36 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outPaint.setTextSize(px);
        // Row height follows text size, so the offset is rebuilt to keep the selected row in the
        // centre.
        offset = selectedIndex * getItemHeight();
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        this.textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // Zero or negative multipliers are ignored, as they would make row height zero or
        // negative.
        if (multiplier > 0) {
            this.lineSpacingMultiplier = multiplier;
            offset = selectedIndex * getItemHeight();
            requestLayout();
        }
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getItemHeight() {
        // With metrics spanning 42 px, a 36 px text size and spacing 1.6, a row is 42 × 1.6 = 67.2
        // px.
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // The text size is the floor, for fonts that report no metrics.
        return Math.max(fm.descent - fm.ascent, centerPaint.getTextSize()) * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for seven rows rounded up to whole pixels; resolveSize lets the parent's spec cap
        // or fix it.
        int height = (int) Math.ceil(getItemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two dividers frame the centre row and are drawn even when there are no items.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
        if (count == 0) {
            return;
        }
        // With offset 150 and 60 px rows, position is 2.5, first is 2 and fraction 0.5; row first
        // + i is drawn (i - fraction) rows from the centre.
        float position = offset / itemHeight;
        int first = (int) Math.floor(position);
        float fraction = position - first;
        centerPaint.setColor(textColorCenter);
        outPaint.setColor(textColorOut);
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Moving the baseline by half of -(ascent + descent) centres the glyphs vertically on y.
        float baselineShift = -(fm.descent + fm.ascent) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = first + i;
            if (cyclic) {
                // The double modulo wraps negative indexes too: -1 with 12 items gives ((-1 % 12)
                // + 12) % 12 = 11.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float distance = i - fraction;
            float y = centerY + distance * itemHeight;
            String text = String.valueOf(adapter.getItem(index));
            // Only a row less than half a row from the centre gets the centre colour and the
            // label.
            if (Math.abs(distance) < 0.5f) {
                canvas.drawText(text, centerX, y + baselineShift, centerPaint);
                if (label.length() > 0) {
                    // The label's centre sits half the text width plus half the label width right
                    // of the centre, leaving a 4 px gap.
                    float labelX = centerX + centerPaint.measureText(text) / 2f + centerPaint.measureText(label) / 2f + 4;
                    canvas.drawText(label, labelX, y + baselineShift, centerPaint);
                }
            } else {
                // Alpha drops 50 per row of distance with a floor of 40: one row gives 205, three
                // give 105, five or more give 40.
                int alpha = (int) Math.max(40, 255 - Math.abs(distance) * 50);
                outPaint.setAlpha(alpha);
                canvas.drawText(text, centerX, y + baselineShift, outPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel declines touch, so the event goes back to the parent.
        if (getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                downY = lastY;
                dragged = false;
                // Stops parents from taking over the gesture once it starts moving.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // A move counts as a drag only once it leaves the touch slop around the down
                // point; before that, lifting counts as a tap.
                if (!dragged && Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    // Moving the finger up gives a positive delta, which raises the offset and
                    // brings later rows to the centre.
                    scrollByPixels(lastY - y);
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    // Velocity is in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Negated for the same reason as the drag delta: an upward fling scrolls
                        // toward later rows.
                        fling(-velocity);
                    } else {
                        settle();
                    }
                } else {
                    // A tap on a row above or below the centre turns the wheel to it.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
                    // A tap 130 px below the centre with 60 px rows rounds to 2, turning the wheel
                    // two rows past the nearest row.
                    smoothScrollTo(Math.round(offset / getItemHeight()) + rows);
                }
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still ends on the nearest row.
                settle();
                releaseTracker();
                break;
        }
        return true;
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float maxOffset() {
        // Offset of the last row: 12 rows of 60 px give 660.
        return (getCount() - 1) * getItemHeight();
    }

    private void scrollByPixels(float dy) {
        offset += dy;
        if (!cyclic) {
            // Without cycling the offset stays between the first and last rows.
            offset = Math.max(0, Math.min(offset, maxOffset()));
        }
        invalidate();
    }

    private void fling(float velocity) {
        settling = true;
        // Cyclic flings get bounds half the int range either way, far outside any real offset;
        // others stop at the first and last rows.
        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int max = cyclic ? Integer.MAX_VALUE / 2 : (int) maxOffset();
        scroller.fling(0, Math.round(offset), 0, Math.round(velocity), 0, 0, min, max);
        // Removing before posting keeps a single scrollStep chain running.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    private void settle() {
        smoothScrollTo(Math.round(offset / getItemHeight()));
    }

    /**
     * Scrolls to the row at the given unwrapped position.
     */
    private void smoothScrollTo(int row) {
        if (!cyclic) {
            // Without cycling, a tap or settle cannot aim past either end.
            row = Math.max(0, Math.min(row, getCount() - 1));
        }
        int target = Math.round(row * getItemHeight());
        int start = Math.round(offset);
        settling = true;
        // When already on the target row, it finishes at once, so a tap on the centre row still
        // reaches the listener.
        if (target == start) {
            offset = target;
            finishSettling();
            return;
        }
        // The scroller works in whole pixels and animates the move over 250 ms.
        scroller.startScroll(0, start, 0, target - start, 250);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    /**
     * One animation frame of a fling or a settle; reposts itself until the scroller stops.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!settling) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            float itemHeight = getItemHeight();
            // A fling can stop at any pixel; more than half a pixel off a row boundary starts a
            // settle, whose end lands on the row.
            if (Math.abs(offset - Math.round(offset / itemHeight) * itemHeight) > 0.5f) {
                // A fling ended between rows: settle on the nearest one.
                settle();
                return;
            }
            finishSettling();
        }
    };

    private void finishSettling() {
        settling = false;
        int count = getCount();
        int row = Math.round(offset / getItemHeight());
        // Cyclic rows wrap: with 12 items row -2 gives 10 and row 14 gives 2; otherwise the row is
        // clamped.
        int index = cyclic ? ((row % count) + count) % count : Math.max(0, Math.min(row, count - 1));
        selectedIndex = index;
        // Keeps the offset within one round so it never grows without bound.
        offset = index * getItemHeight();
        invalidate();
        if (listener != null) {
            // Called on every settle, even when the row is unchanged.
            listener.onItemSelected(index);
        }
    }
}
