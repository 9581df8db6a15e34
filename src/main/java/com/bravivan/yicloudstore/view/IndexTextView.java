/*
 * Draws a vertical column of index letters and reports which one the finger is over. onSizeChanged
 * splits the height into 26 equal cells and centers the block of letters through mMarginTop.
 * onDraw places each letter in its cell. onTouchEvent maps the touch y back to a cell index, shows
 * that letter in an optional TextView and passes it to the listener.
 */
package com.bravivan.yicloudstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;

import java.util.Arrays;
import java.util.List;

/**
 * 侧边字母导航栏
 */
public class IndexTextView extends View {

    // 触摸事件
    private OnIndexChangedListener mOnIndexChangedListener;
    private TextView textView; // 提示选中的字母

    // 相关数据
    private Paint mPaint = new Paint();
    /**
     * Defaults to the waveSideBarLetters string array and can be replaced with setLetters; onDraw
     * and onTouchEvent read it by index.
     */
    public List<String> mLetters;
    private int mWidth;
    private int mHeight;
    private float mCellHeight;
    private float mMarginTop;

    public IndexTextView(Context context) {
        super(context);
        init(context);
    }

    public IndexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 默认使用资源中的字母为索引，如有需要重新设置setLetters
        mLetters = Arrays.asList(context.getResources().getStringArray(R.array.waveSideBarLetters));

        int count = mLetters.size();
        mMarginTop = (mHeight - mCellHeight * count) / 2;

        mPaint.setTextSize(ScreenUtil.dip2px(12.0F));
        mPaint.setAntiAlias(true);
    }

    public void setLetters(List<String> letters) {
        this.mLetters = letters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mLetters.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String s = mLetters.get(i);
                // Centers each letter horizontally and puts its baseline half a text height below
                // the middle of cell i, counted from the top margin.
                float x = mWidth / 2 - getTextWidth(s) / 2;
                float y = mCellHeight / 2 + getTextHeight(s) / 2 + mCellHeight * i + mMarginTop;
                canvas.drawText(s, x, y, mPaint);
            }
        }
    }

    public float getTextWidth(String text) {
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    public float getTextHeight(String text) {
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * Shared by getTextWidth and getTextHeight, which overwrite it on every call.
     */
    private Rect bounds = new Rect();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = getMeasuredWidth();
        this.mHeight = getMeasuredHeight();
        // The cell height is fixed at a 26th of the height whatever the letter count; e.g. a
        // height of 520 gives cells of 20, and 20 letters then give a top margin of (520 - 400) /
        // 2 = 60.
        this.mCellHeight = mHeight * 1.0f / 26;

        int count = mLetters.size();
        mMarginTop = (mHeight - mCellHeight * count) / 2;
    }

    /**
     * 触摸监听
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Inverts the layout used by onDraw: with the numbers above, a touch at y = 105
                // gives (105 - 60) / 20 = 2, the third letter; indexes outside the list are
                // ignored.
                int index = (int) ((event.getY() - mMarginTop) / mCellHeight);
                int count = mLetters.size();
                if (index >= 0 && index < count) {
                    if (textView != null) {
                        textView.setVisibility(VISIBLE);
                        textView.setText(mLetters.get(index));
                    }
                    if (mOnIndexChangedListener != null) {
                        mOnIndexChangedListener.onIndexChanged(mLetters.get(index));
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (textView != null) {
                    // Lifting or cancelling hides the hint view but does not notify the listener.
                    textView.setVisibility(GONE);
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the later MOVE and UP events of the
        // gesture coming to this view.
        return true;
    }

    /**
     * 外部接口
     */
    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.mOnIndexChangedListener = listener;
    }

    public void setSelectedIndexTextView(TextView textView) {
        this.textView = textView;
    }

    public interface OnIndexChangedListener {
        void onIndexChanged(String s);
    }
}
