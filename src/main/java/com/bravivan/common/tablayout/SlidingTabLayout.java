/*
 * Mirrors a ViewPager's pages as a horizontally scrolling strip. setViewPager builds one padded
 * TextView per adapter page and subscribes pageChangeListener, so taps (through setCurrentItem)
 * and swipes both end in selectTab. selectTab recolours the tabs, records currentTab for onDraw
 * and schedules a scroll that centres the chosen tab. setViewPager must run before any tap,
 * because the click handlers read the viewPager field.
 */
package com.bravivan.common.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page of a ViewPager titled by its adapter's getPageTitle.
 * A tap turns to that page; the tab of the current page is marked and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int COLOR_SELECTED = Color.parseColor("#E62129");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    /**
     * Holds all the tabs as the scroll view's single child, since HorizontalScrollView accepts
     * only one child.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final float indicatorHeight;
    private ViewPager viewPager;
    private int currentTab = 0;

    /**
     * Kept as one instance so it can be removed from the previous pager when setViewPager is
     * called again; otherwise the old pager would keep driving selectTab.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the container to the view's width when the tabs are narrower than the view.
        setFillViewport(true);
        // Scroll views skip their own drawing by default; this lets onDraw paint the underline.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(COLOR_SELECTED);
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs, but it still gets the listener and a selectTab
        // call.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // getPageTitle returns null unless the adapter overrides it; an empty string keeps
            // such a tab blank.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only moves the pager; the highlight follows through onPageSelected.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Marks the page that is already showing, because setting the pager fires no page-selected
        // event for it.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        currentTab = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setSelected(i == position);
        }
        // A position past the last tab still sets currentTab but marks nothing, and onDraw then
        // draws no underline.
        if (position < tabsContainer.getChildCount()) {
            final View tab = tabsContainer.getChildAt(position);
            // Posted so the scroll runs after layout: right after setViewPager the new tabs are
            // not yet measured, and their left and width are still 0.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: in a 400 px view, a 100 px tab at left 700 scrolls to 700 -
                    // 150 = 550; for tabs near the start the value would be negative, so it is
                    // clamped to 0.
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentTab < tabsContainer.getChildCount()) {
            View tab = tabsContainer.getChildAt(currentTab);
            // These are content coordinates, so the bar moves with the scrolled tabs and spans the
            // whole tab width.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
