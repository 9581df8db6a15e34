/*
 * Shows a list of items as pages of a ViewPager whose adapter reports many copies of the list, so
 * swiping seems to have no end, and turns one page every three seconds. A Runnable on a
 * main-looper Handler does the turn and posts itself again; schedule() is the single place that
 * arms it, and only when started, with more than one page and attached to a window. Touch, attach
 * and detach stop or re-arm it. Each page's view comes from a new holder from the creator given to
 * setPages.
 */
package com.bravivan.yicloudstore.view.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravivan.yicloudstore.view.mzbanner.holder.MZHolderCreator;
import com.bravivan.yicloudstore.view.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping banner on a ViewPager that turns its page every few seconds between start() and
 * pause().
 */
public class MZBannerView<T> extends FrameLayout {

    /**
     * Milliseconds between two automatic turns.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000;
    /** Rounds of the pages on each side of the start, enough to never hit an end by hand. */
    private static final int LOOP_ROUNDS = 500;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> pages = new ArrayList<>();
    private MZHolderCreator holderCreator;
    private BannerPageClickListener pageClickListener;
    private boolean started = false;

    /**
     * Posts itself again after each turn, so one post keeps the loop going until removeCallbacks;
     * with one page or none it stops.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MZBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPages(List<T> data, MZHolderCreator creator) {
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        holderCreator = creator;
        viewPager.setAdapter(new BannerAdapter());
        if (pages.size() > 1) {
            // Starts in the middle: with 3 pages this is item 1500 of 3000, and 1500 % 3 = 0 shows
            // the first page with 1500 items on each side.
            viewPager.setCurrentItem(LOOP_ROUNDS * pages.size(), false);
        }
        // A new adapter was set; schedule clears the old post and starts the interval again.
        if (started) {
            schedule();
        }
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * Starts turning the pages; safe before any pages are set.
     */
    public void start() {
        started = true;
        schedule();
    }

    public void pause() {
        started = false;
        handler.removeCallbacks(autoPlay);
    }

    private void schedule() {
        // Removing first means repeated calls never leave two posts running at once.
        handler.removeCallbacks(autoPlay);
        // Without a window token the view is not attached; onAttachedToWindow calls schedule
        // again.
        if (started && pages.size() > 1 && getWindowToken() != null) {
            handler.postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Holds the page while a finger is down.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A touch stops the turning; lifting or cancelling re-arms it with a full interval.
            handler.removeCallbacks(autoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the post so the Handler stops turning a view that is off screen.
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With 3 pages the pager sees 3000 items; one page or none gives a plain count with no
            // looping.
            return pages.size() > 1 ? pages.size() * LOOP_ROUNDS * 2 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a copy to its item: position 1501 with 3 pages gives item 1.
            final int realPosition = position % pages.size();
            // A new holder and view per instantiated page; none are reused.
            MZViewHolder<T> holder = holderCreator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), realPosition, pages.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        // Reports the index in the list, not the pager position.
                        pageClickListener.onPageClick(v, realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
