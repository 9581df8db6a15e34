/*
 * Builds one TextView per entry given to setTabData, each with an equal share of the row's width.
 * currentTab is the single value that the text colours, the selected states and the underline
 * drawn in onDraw all follow. A tap goes through setCurrentTab before the listener runs, so the
 * listener already sees the new state. updateTabs must run after any change to the children or to
 * currentTab, or the colours and the underline would disagree.
 */
package com.bravivan.common.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.tablayout.listener.CustomTabEntity;
import com.bravivan.common.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of equally wide text tabs with a line under the current one. A tap selects the tab and
 * tells the listener (onTabReselect for the current tab); setCurrentTab does not.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#E62129");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private int currentTab = 0;
    private OnTabSelectListener listener;
    private final Paint indicatorPaint = new Paint();
    /**
     * Height of the underline: 2 dp turned into pixels once, for example 6 px on a density-3
     * screen.
     */
    private final float indicatorHeight;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this the underline would never be painted.
        setWillNotDraw(false);
        indicatorPaint.setColor(COLOR_SELECTED);
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        // The entries are copied, so later changes to the caller's list do not alter the tabs; a
        // null list gives an empty row.
        this.tabEntities.clear();
        if (tabEntities != null) {
            this.tabEntities.addAll(tabEntities);
        }
        removeAllViews();
        for (int i = 0; i < this.tabEntities.size(); i++) {
            // Each tab keeps its own index here, so its click handler still knows it after the
            // loop has moved on.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(this.tabEntities.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) {
                            listener.onTabReselect(position);
                        }
                    } else {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly: four tabs in a 400 px row get 100 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the old selection when the new data still has that index, and otherwise falls back
        // to the first tab.
        if (currentTab >= this.tabEntities.size()) {
            currentTab = 0;
        }
        updateTabs();
    }

    public void setCurrentTab(int currentTab) {
        // Out-of-range indexes, including any call made before setTabData, are ignored; the
        // listener is not called from here.
        if (currentTab < 0 || currentTab >= getChildCount()) {
            return;
        }
        this.currentTab = currentTab;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == currentTab ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setSelected(i == currentTab);
        }
        // Asks for a redraw so onDraw moves the underline.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing for an empty row, where index 0 has no child.
        if (currentTab < getChildCount()) {
            View tab = getChildAt(currentTab);
            // The bar covers the middle half of the tab: a 100 px tab at left 200 gets a bar from
            // 225 to 275, flush with the bottom edge.
            float inset = tab.getWidth() / 4f;
            canvas.drawRect(tab.getLeft() + inset, getHeight() - indicatorHeight,
                    tab.getRight() - inset, getHeight(), indicatorPaint);
        }
    }
}
