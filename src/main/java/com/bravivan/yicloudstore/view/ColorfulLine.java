/*
 * Draws the view as repeating bands of solid color defined by XML attributes. init parses a color
 * list and a matching size list into two parallel lists. onDraw walks those lists in order,
 * painting band i in colors[i] with thickness colorSizes[i], and repeats the whole pattern until
 * the width or height is covered.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bravivan.yicloudstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩色线
 */
public class ColorfulLine extends View {

    /**
     * Parallel to colorSizes: the band at index i uses colors.get(i) and colorSizes.get(i), so
     * onDraw reads both lists by the same index.
     */
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> colorSizes = new ArrayList<>();
    /**
     * 0 repeats bands left to right across the width and 1, the default, repeats them top to
     * bottom down the height; onDraw draws nothing for any other value.
     */
    private int direction = 1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorfulLine(Context context) {
        super(context);
        init(null);
    }

    public ColorfulLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ColorfulLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().getResources().obtainAttributes(attrs, R.styleable.ColorfulLine);
            // lineColors holds a comma-separated color list, each item parsed by Color.parseColor,
            // e.g. "#FF0000,#00FF00".
            String[] colorArray = ta.getString(R.styleable.ColorfulLine_lineColors).split(",");
            for (String color : colorArray) {
                colors.add(Color.parseColor(color));
            }
            // 1 keeps sizes as pixels, 2 converts each one from dp through dp2px, and any other
            // value falls back to pixels.
            int colorSizeUnit = ta.getInt(R.styleable.ColorfulLine_lineSizeUnit, 1);
            String[] colorSizeArray = ta.getString(R.styleable.ColorfulLine_lineSizes).split(",");
            for (String size : colorSizeArray) {
                switch (colorSizeUnit) {
                    case 1:
                        colorSizes.add(Integer.valueOf(size));
                        break;
                    case 2:
                        colorSizes.add(dp2px(Integer.valueOf(size)));
                        break;
                    default:
                        colorSizes.add(Integer.valueOf(size));
                }
            }
            direction = ta.getInt(R.styleable.ColorfulLine_lineDirection, 1);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 没有颜色时无法推进绘制位置
        if (colors.isEmpty()) {
            return;
        }
        int start = 0;
        switch (direction) {
            case 0:
                // The inner loop always finishes a full pass of the pattern before the width is
                // checked again, so the last band can run past the edge; e.g. sizes 10,20 on a
                // width of 45 draw 0-10, 10-30, 30-40 and 40-60, then stop at 60.
                while (start < getWidth()) {
                    for (int i = 0; i < colors.size(); i++) {
                        mPaint.setColor(colors.get(i));
                        canvas.drawRect(start, 0, start + colorSizes.get(i), getHeight(), mPaint);
                        start += colorSizes.get(i);
                    }
                }
                break;
            case 1:
                while (start < getHeight()) {
                    for (int i = 0; i < colors.size(); i++) {
                        mPaint.setColor(colors.get(i));
                        canvas.drawRect(0, start, getWidth(), start + colorSizes.get(i), mPaint);
                        start += colorSizes.get(i);
                    }
                }
                break;
        }
    }

    private int dp2px(int value) {
        // Scales by the screen density and truncates, so at density 1.5 a value of 3 gives 4.
        float v = getResources().getDisplayMetrics().density;
        return (int) (v * value);
    }

}
