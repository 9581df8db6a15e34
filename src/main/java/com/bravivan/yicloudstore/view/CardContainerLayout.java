/*
 * Paints its rounded fill in onDraw, which a View runs before dispatching drawing to its children.
 * The card therefore sits behind the laid-out content and covers the view's full width and height.
 * The paint is set up once in init from attributes or defaults, and setColor changes only the
 * paint color and requests a redraw.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;

/**
 * LinearLayout that paints a filled rounded rectangle behind its children. cardRadius sets the
 * radius (default 8dp) and cardColor the color (default fully transparent).
 */
public class CardContainerLayout extends LinearLayout {

    private int mCornerRadius;
    private int mColor;
    private Paint mPaint;
    private RectF mRectF;

    public CardContainerLayout(Context context) {
        super(context);
        init(null);
    }

    public CardContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CardContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // A LinearLayout without a background skips onDraw; without this call the card is never
        // painted.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        if (attrs == null) {
            mCornerRadius = ScreenUtil.dip2px(8);
            mColor = Color.parseColor("#00000000");
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CardContainerLayout);
            // getDimensionPixelSize converts the dimension to whole pixels.
            mCornerRadius = typedArray.getDimensionPixelSize(R.styleable.CardContainerLayout_cardRadius, ScreenUtil.dip2px(8));
            mColor = typedArray.getColor(R.styleable.CardContainerLayout_cardColor, Color.parseColor("#00000000"));
            typedArray.recycle();
        }
        mPaint.setColor(mColor);
        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // API 21 and later have a drawRoundRect overload that takes coordinates. Older versions
        // need a RectF, which is reused here so nothing is allocated during drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), mCornerRadius, mCornerRadius, mPaint);
        } else {
            mRectF.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);
        }
    }

    public void setColor(String color) {
        try {
            mColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, such as an unknown color name or a malformed hex string, falls
            // back to this fixed color instead of throwing.
            mColor = Color.parseColor("#ff7200");
        }
        mPaint.setColor(mColor);
        // invalidate schedules onDraw to run again with the updated paint.
        invalidate();
    }
}
