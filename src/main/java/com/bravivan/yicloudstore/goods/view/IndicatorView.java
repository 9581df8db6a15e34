/*
 * Draws a horizontal row of round dots and colours one of them as selected, in the way a page
 * indicator does. The view's size is computed only from the dot count and dot width.
 * setIndicatorCount triggers a new layout because the width changes, while setCurrentIndicator
 * only redraws.
 */
package com.bravivan.yicloudstore.goods.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravivan.yicloudstore.R;

public class IndicatorView extends View{

    private Paint paint;

    private int indicatorCount;
    private int indicatorColor;
    private int indicatorColorSelected;
    private int indicatorWidth;

    private int currentIndicator;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);

        // Defaults to three dots with the first one selected, until the setters change them.
        indicatorCount = 3;
        currentIndicator = 0;
        if(attrs != null) {
            // Indexes 0, 1 and 2 of the styleable array supply the unselected colour, the selected
            // colour and the dot diameter; missing colours fall back to black and a missing size
            // falls back to 0.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            indicatorColor = typedArray.getColor(0, Color.rgb(0, 0, 0));
            indicatorColorSelected = typedArray.getColor(1, Color.rgb(0, 0, 0));
            // A size of 0 makes the view measure 0 by 0, so nothing is visible.
            indicatorWidth = typedArray.getDimensionPixelSize(2, 0);
            typedArray.recycle();
        }else{
            indicatorColor = Color.rgb(0, 0, 0);
            indicatorColorSelected = Color.rgb(0, 0, 0);
            indicatorWidth = 0;
        }
    }





    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // dots separated by gaps of one dot width
        setMeasuredDimension((indicatorCount * 2 - 1) * indicatorWidth, indicatorWidth);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(indicatorCount > 0){
            for (int i = 0; i < indicatorCount; i++) {
                // If currentIndicator is outside 0 to count - 1, every dot gets the unselected
                // colour.
                if(i == currentIndicator){
                    paint.setColor(indicatorColorSelected);
                }else{
                    paint.setColor(indicatorColor);
                }
                // Each dot starts two widths after the previous one; with a width of 10, dot 2
                // covers x 20 to 30.
                int left = i * 2 * indicatorWidth;
                RectF rectF = new RectF(left, 0, left + indicatorWidth, indicatorWidth);
                canvas.drawOval(rectF, paint);
            }
        }
    }

    public void setIndicatorCount(int indicatorCount) {
        this.indicatorCount = indicatorCount;
        // The width depends on the count, so a redraw alone would leave the old size.
        requestLayout();
    }

    public void setCurrentIndicator(int currentIndicator) {
        this.currentIndicator = currentIndicator;
        // postInvalidate can be called off the UI thread; no new layout is needed because the size
        // does not change.
        postInvalidate();
    }
}
