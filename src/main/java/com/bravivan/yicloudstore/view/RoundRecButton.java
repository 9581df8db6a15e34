/*
 * A text view that paints its own background as a filled rounded rectangle. Its color follows the
 * view's state: the disabled color when disabled, otherwise the selected color while pressed and
 * the normal color the rest of the time. The colors and corner radius come from layout attributes.
 * onDraw fills the shape first and then lets TextView draw the text on top.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;

public class RoundRecButton extends TextView {

    /**
     * 正常颜色
     */
    private int mNormalColor;
    /**
     * 选中颜色
     */
    private int mSelectedColor;
    /**
     * 禁用颜色
     */
    private int mDisableColor;
    /**
     * 圆角半径
     */
    private int mCornerRadius;
    private Paint mPaint;

    public RoundRecButton(Context context) {
        super(context);
        init(null);
    }

    public RoundRecButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundRecButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // Without attributes every color is 0, which paints fully transparent, and the corners are
        // square.
        if (attrs == null) {
            mCornerRadius = 0;
            mNormalColor = 0;
            mSelectedColor = 0;
            mDisableColor = 0;
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRecButton);
            mCornerRadius = array.getDimensionPixelSize(R.styleable.RoundRecButton_buttonRadius, 0);
            mNormalColor = array.getColor(R.styleable.RoundRecButton_buttonNormalColor, 0);
            mSelectedColor = array.getColor(R.styleable.RoundRecButton_buttonSelectedColor, 0);
            mDisableColor = array.getColor(R.styleable.RoundRecButton_buttonDisableColor, 0);
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isEnabled()) {
            if (this.isPressed()) {
                mPaint.setColor(mSelectedColor);
            } else {
                mPaint.setColor(mNormalColor);
            }
        } else {
            mPaint.setColor(mDisableColor);
        }
        // The float-coordinate overload of drawRoundRect exists only from Lollipop onward. Older
        // versions use a RectF that is allocated on each draw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), mCornerRadius, mCornerRadius, mPaint);//圆角
        } else {
            RectF rectf = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rectf, mCornerRadius, mCornerRadius, mPaint);//圆角
        }
        // Called last so the text is drawn over the filled shape rather than hidden by it.
        super.onDraw(canvas);
    }
}
