/*
 * Wraps a vertical RecyclerView and a footer view pinned to the bottom of a FrameLayout, and
 * starts paging when the list reaches its end. The scroll listener adds up vertical scroll for
 * atTop. On each scroll-state change it checks whether the last item is on screen and the listener
 * is idle, then shows the footer and calls the listener's startLoadMore. Callers call complete()
 * when a page arrives, which hides the footer and tells the listener to finish. As a ScrollState
 * it reports top only at zero accumulated scroll and never reports bottom.
 */
package com.bravivan.yicloudstore.goods.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;

public class CommentRecyclerView extends FrameLayout implements ScrollState {

    private RecyclerView recyclerView;

    private View loadMoreView;
    private RefreshableRecyclerView.OnLoadMoreListener onLoadMoreListener;

    /**
     * Running sum of every dy from onScrolled, so atTop is true only when the list is back at its
     * start; for example, scrolling down 300 and then up 300 gives 0.
     */
    private int scrollDistance = 0;

    /**
     * Set through setCanLoadMore; while false, scroll-state changes never start a load.
     */
    private boolean canLoadMore = true;


    public CommentRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public CommentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){

        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(onScrollListener);


        // Inflated with no parent, so the layout params set below decide its size and placement
        // rather than the XML root's.
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.widegt_refershable_recyclerview_load_more, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        loadMoreView.setLayoutParams(layoutParams);

        // The footer is added after the list, so it draws over the list's bottom edge instead of
        // taking space from it.
        addView(recyclerView);
        addView(loadMoreView);

    }

    /**
     * Also true when no listener is set, which makes the scroll listener return early before it
     * reads the listener's state.
     */
    public boolean isLoadingMore(){
        // load state 1: loading
        return onLoadMoreListener == null || onLoadMoreListener.getLoadState() == 1;
    }


    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollDistance += dy;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if(!canLoadMore || isLoadingMore()) return;

            // Example: 20 items, 6 attached children and the first child at adapter position 14
            // give 14 + 6 = 20, which is at least 20, so loading starts if the listener's state is
            // 0.
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            int firstVisibleItemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            // load state 0: idle
            if(firstVisibleItemPosition + visibleItemCount >= totalItemCount
                    && onLoadMoreListener.getLoadState() == 0){
                startLoadMore();
            }


        }
    };


    private void startLoadMore(){

        // Without a listener the footer stays hidden, because nobody could later report the load
        // as finished.
        if(onLoadMoreListener != null){
            loadMoreView.setVisibility(VISIBLE);
            onLoadMoreListener.startLoadMore();
        }
    }

    /**
     * Hides the footer even when no listener is set.
     */
    public void complete(){
        loadMoreView.setVisibility(GONE);

        if(onLoadMoreListener != null){
            onLoadMoreListener.finishLoadMore();
        }
    }


    public void setOnLoadMoreListener(RefreshableRecyclerView.OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }


    public void setCanLoadMore(boolean canLoadMore){
        this.canLoadMore = canLoadMore;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean atTop() {
        return scrollDistance == 0;
    }

    @Override
    public boolean atBottom() {
        // Always false, so ScrollPager never takes an upward drag from this page; it can only take
        // downward drags when atTop holds.
        return false;
    }

    @Override
    public void onScroll() {
    }
}
