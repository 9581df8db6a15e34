/*
 * Lays out a RecyclerView with a GridLayoutManager and, unless the parent fixes the height
 * exactly, computes that height from the adapter's item count so every row is shown. init reads
 * the column count, per-side item margin and item height from XML attributes. onMeasure derives
 * the cell width from the measured width and multiplies a row height by the number of rows.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.bravivan.yicloudstore.R;

/**
 * 根据列数固定行数约束的GridRecyclerView
 */
public class FixedGridRecyclerView extends RecyclerView {

    private int columnCount;
    private float itemMargin;
    private float itemHeight;

    public FixedGridRecyclerView(Context context) {
        super(context);
        init(null);
    }

    public FixedGridRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FixedGridRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Without attributes the grid has one column, no margin and square items.
        if (attrs == null) {
            columnCount = 1;
            itemMargin = 0;
            itemHeight = 0;
        } else {
            // 获取属性值
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FixedGridRecyclerView);
            // The column count defaults to 1, the margin is on each side of a cell, and an item
            // height of 0 makes items square.
            columnCount = ta.getInteger(R.styleable.FixedGridRecyclerView_gridColumnCount, 1);
            itemMargin = ta.getDimensionPixelSize(R.styleable.FixedGridRecyclerView_gridItemMargin, 0);
            itemHeight = ta.getDimensionPixelSize(R.styleable.FixedGridRecyclerView_gridItemHeight, 0);
            ta.recycle();
        }

        // 设置列数
        GridLayoutManager manager = new GridLayoutManager(getContext(), columnCount);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        float width = getMeasuredWidth();
        float height = 0;
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            height = getMeasuredHeight();
        } else {
            // 计算item宽高
            float w = (width - itemMargin * 2 * columnCount) / columnCount;
            // An itemHeight of 0 makes items square, at the width of this measure.
            float h = itemHeight == 0 ? w : itemHeight;

            // 计算行数
            int rowCount = 0;
            if (getAdapter() != null) {
                int itemCount = getAdapter().getItemCount();
                if (itemCount > 0) {
                    // Rounds the row count up, so 7 items in 3 columns give 3 rows; no adapter or
                    // no items give 0 rows and a height of 0.
                    if (itemCount % columnCount == 0) {
                        rowCount = itemCount / columnCount;
                    } else {
                        rowCount = itemCount / columnCount + 1;
                    }
                }
            }

            // 计算总高度
            height = (h + itemMargin * 2) * rowCount;
        }

        // The float sizes are truncated to whole pixels.
        setMeasuredDimension((int) width, (int) height);
    }

    /**
     * Takes effect at the next measure; 0 switches back to square items.
     */
    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }
}
