/*
 * Turns a RecyclerView into a paged, endless carousel: setAdapter wraps the caller's adapter in
 * LoopAdapter and watches it for changes, setUpLoop recomputes the looped item count and jumps to
 * the middle, and a self-reposting runnable on the main-thread handler scrolls one page at a time.
 * Touching the banner or detaching it from the window stops the turning; releasing or attaching
 * starts it again.
 */
package com.bravivan.yicloudstore.view.bannerlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A horizontal carousel on a RecyclerView. Once the adapter holds at least the minimum loop
 * count of items it loops endlessly and turns a page every few seconds; with fewer items it is a
 * plain paged list.
 */
public class BannerLayout extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 4000;
    /** Rounds of the items on each side of the start, enough to never hit an end by hand. */
    private static final int LOOP_ROUNDS = 500;

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * With the default of 2, a single item never loops or turns.
     */
    private int minLoopCount = 2;
    private RecyclerView.Adapter realAdapter;
    /**
     * True while an autoPlay post is pending, so attaching does not restart a running loop.
     */
    private boolean playing = false;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // Mid-scroll no item may be fully visible, so the first partly visible one is taken as
            // the current page; if there is none, nothing scrolls but the next turn is still
            // scheduled.
            int current = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (current == RecyclerView.NO_POSITION) {
                current = layoutManager.findFirstVisibleItemPosition();
            }
            if (current != RecyclerView.NO_POSITION) {
                recyclerView.smoothScrollToPosition(current + 1);
            }
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    /**
     * Inserts and removes change the loop's length and its middle, so each one rebuilds the loop
     * and jumps back to the start position.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            setUpLoop();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            setUpLoop();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            setUpLoop();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // One real item appears at many loop positions, so a range change is passed on as a
            // full refresh.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loops and plays only when the adapter has at least this many items.
     */
    public void setMinLoopCount(int minLoopCount) {
        this.minLoopCount = minLoopCount;
        setUpLoop();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (realAdapter != null) {
            realAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        realAdapter = adapter;
        if (adapter == null) {
            stopPlay();
            recyclerView.setAdapter(null);
            return;
        }
        adapter.registerAdapterDataObserver(dataObserver);
        // LoopAdapter reads realAdapter, so the field has to be set before this line.
        recyclerView.setAdapter(new LoopAdapter());
        setUpLoop();
    }

    private boolean isLooping() {
        // The count > 0 test keeps an empty adapter from looping even when minLoopCount is 0 or
        // less.
        return realAdapter != null && realAdapter.getItemCount() > 0
                && realAdapter.getItemCount() >= minLoopCount;
    }

    private void setUpLoop() {
        if (recyclerView.getAdapter() == null) {
            return;
        }
        // Every change, looping or not, first refreshes the wrapper so its count matches the new
        // data.
        recyclerView.getAdapter().notifyDataSetChanged();
        if (isLooping()) {
            // Start in the middle so the user can swipe either way.
            layoutManager.scrollToPosition(LOOP_ROUNDS * realAdapter.getItemCount());
            startPlay();
        } else {
            layoutManager.scrollToPosition(0);
            stopPlay();
        }
    }

    private void startPlay() {
        handler.removeCallbacks(autoPlay);
        // Removing first keeps repeated calls from stacking several runnables; with no window
        // token the view is detached, and onAttachedToWindow starts play later.
        if (isLooping() && getWindowToken() != null) {
            playing = true;
            handler.postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    private void stopPlay() {
        playing = false;
        handler.removeCallbacks(autoPlay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pauses the turning while a finger is down.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The next turn comes a full interval after the finger lifts; events still go on to
            // super, so scrolling works as usual.
            startPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!playing) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the handler from running autoPlay for a view that is off
        // screen.
        stopPlay();
        super.onDetachedFromWindow();
    }

    /**
     * Shows the real adapter's items, repeated when looping.
     */
    private class LoopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int realPosition(int position) {
            return position % realAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            int count = realAdapter.getItemCount();
            // LOOP_ROUNDS rounds on each side of the start position give count * 1000 positions
            // when looping.
            return isLooping() ? count * LOOP_ROUNDS * 2 : count;
        }

        @Override
        public int getItemViewType(int position) {
            return realAdapter.getItemViewType(realPosition(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return realAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            realAdapter.onBindViewHolder(holder, realPosition(position));
        }
    }
}
