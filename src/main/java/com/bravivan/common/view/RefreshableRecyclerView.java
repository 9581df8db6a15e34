package com.bravivan.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravivan.common.R;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with a load-more footer over its bottom edge.
 * When the list shows its last item, loading more is allowed (setCanLoadMore) and the listener
 * is idle, the footer appears and the listener's onLoadMore runs; complete() ends it.
 */
public class RefreshableRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final View loadMoreView;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean canLoadMore = false;

    public RefreshableRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadMoreView = LayoutInflater.from(context).inflate(R.layout.widegt_refershable_recyclerview_load_more, this, false);
        LayoutParams footerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerParams.gravity = Gravity.BOTTOM;
        loadMoreView.setVisibility(GONE);
        addView(loadMoreView, footerParams);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Ends a refresh or a load: stops the spinner, hides the footer and makes the listener idle.
     */
    public void complete() {
        swipeRefreshLayout.setRefreshing(false);
        loadMoreView.setVisibility(GONE);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.finishLoadMore();
        }
    }

    /**
     * Turns pull-to-refresh off, for lists that only load more (the screens calling this set no
     * refresh listener).
     */
    public void setEnabled() {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Resets loading more, e.g. before the list is reloaded from its first page.
     */
    public void clear() {
        loadMoreView.setVisibility(GONE);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.finishLoadMore();
        }
    }

    private void checkLoadMore() {
        if (!canLoadMore || onLoadMoreListener == null || onLoadMoreListener.getLoadState() != 0
                || swipeRefreshLayout.isRefreshing()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getItemCount() == 0) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            lastVisible = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else {
            return;
        }
        if (lastVisible == layoutManager.getItemCount() - 1) {
            loadMoreView.setVisibility(VISIBLE);
            onLoadMoreListener.startLoadMore();
        }
    }

    /**
     * Told to load the next page. getLoadState is 1 from startLoadMore until finishLoadMore.
     */
    public static abstract class OnLoadMoreListener {

        private int loadState = 0;

        public abstract void onLoadMore();

        /**
         * @return 0 idle, 1 loading
         */
        public int getLoadState() {
            return loadState;
        }

        public void startLoadMore() {
            loadState = 1;
            onLoadMore();
        }

        public void finishLoadMore() {
            loadState = 0;
        }
    }

    /**
     * Gives each item the offsets left, top, right and bottom; the first item gets them only
     * when includeFirst is true.
     */
    public static class LinearItemDecoration extends RecyclerView.ItemDecoration {

        private final int left;
        private final int top;
        private final int right;
        private final int bottom;
        private final boolean includeFirst;

        public LinearItemDecoration(int left, int top, int right, int bottom, boolean includeFirst) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.includeFirst = includeFirst;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (!includeFirst && parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(left, top, right, bottom);
            }
        }
    }
}
