/*
 * Vertical LinearLayout that pages between children, each measured as tall as the pager.
 * onInterceptTouchEvent takes over a drag past touch slop only when the current child, as a
 * ScrollState, says it cannot scroll further that way. onTouchEvent then moves the container with
 * scrollBy, and on release snaps to a page through a Scroller that computeScroll advances frame by
 * frame. Page positions assume each page's height equals getHeight, so page index = scrollY /
 * getHeight. scrollToChildAt calls the pager-changed listener directly, so one has to be set
 * before any page change.
 */
package com.bravivan.yicloudstore.goods.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollPager extends LinearLayout implements OnPagerScrollListener {

    private Scroller scroller;

    /**
     * Index of the page the pager last snapped to; it changes only in scrollToChildAt and selects
     * which child the intercept logic asks.
     */
    private int currentChildIndex = 0;

    /**
     * Y of the last handled touch event; onTouchEvent resets it after every move so that scrolling
     * is incremental.
     */
    private float startY = 0.0f;
    /**
     * Container scroll at the intercepted ACTION_DOWN; on release, comparing with it tells whether
     * the drag went down the pages or up.
     */
    private float startScrollY = 0.0f;

    private int scaledTouchSlop ;



    public ScrollPager(Context context) {
        super(context);
        init();
    }

    public ScrollPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);

        scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // A linear interpolator makes the snap move at constant speed.
        scroller = new Scroller(getContext(), new LinearInterpolator());

    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getChildCount() > 0){
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // Each child is measured with the pager's own specs, so each gets the full pager
                // height instead of a share; layout then stacks them one page apart.
                view.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(getChildCount() > 0){

            switch (ev.getAction()){

                case MotionEvent.ACTION_DOWN:{
                    // Recorded here because an intercepted gesture reaches onTouchEvent only from
                    // a later move, so its first scrollBy covers the whole distance from this down
                    // point.
                    startY = ev.getY();
                    startScrollY = getScrollY();
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    // take over the gesture only when the current page can't scroll further that way
                    if(startY - ev.getY() >= scaledTouchSlop ){
                        View view = getChildAt(currentChildIndex);
                        if(view instanceof ScrollState){
                            return ((ScrollState) view).atBottom();
                        }
                    }else if(startY - ev.getY() <= -scaledTouchSlop ){
                        View view = getChildAt(currentChildIndex);
                        if(view instanceof ScrollState){
                            return ((ScrollState) view).atTop();
                        }
                    }
                    break;
                }

            }
        }
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(getChildCount() > 0){
            // While a snap animation runs, touch events are not handled here and go straight to
            // the superclass.
            if(scroller.isFinished()){
                notifyOnScroll();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        startY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{

                        // Scrolls by the movement since the previous event; a finger moving up 12
                        // px raises scrollY by 12.
                        scrollBy(0, (int) (startY - event.getY()));
                        startY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        // A drag above the first page or below the last page springs back to that
                        // page.
                        if(currentChildIndex == 0 && getScrollY() < 0){
                            scrollToChildAt(0);
                        }else if(currentChildIndex == getChildCount() - 1 && getScrollY() > (getChildCount() - 1) * getHeight()){
                            scrollToChildAt(getChildCount() - 1);
                        }else{

                            // snap to a page once a quarter of its height has been passed
                            int snapDistance = getHeight() / 4;
                            if(getScrollY() > startScrollY){
                                if(getScrollY() % getHeight() < snapDistance){
                                    scrollToChildAt(getScrollY() / getHeight());
                                }else{
                                    scrollToChildAt(getScrollY() / getHeight() + 1);
                                }
                            }else{
                                if(getScrollY() % getHeight() > getHeight() - snapDistance){
                                    scrollToChildAt(getScrollY() / getHeight() + 1);
                                }else{
                                    scrollToChildAt(getScrollY() / getHeight());
                                }
                            }

                        }

                        break;
                    }

                }
            }




        }
        return super.onTouchEvent(event);
    }

    public void scrollToChildAt(int childIndex){

        // The Scroller is given the offset to the target, for example from scrollY 1300 to child 2
        // at 2000 gives dy 700, with its default duration.
        scroller.startScroll(0, getScrollY(), 0, childIndex * getHeight() - getScrollY());
        postInvalidate();

        // Set at once while the animation still runs; onTouchEvent ignores input until the
        // scroller finishes.
        currentChildIndex = childIndex;

        onPagerChangedListener.onPagerChanged(this, childIndex);
    }



    @Override
    public void computeScroll() {
        // Each frame advances the Scroller, applies its position and asks for another frame until
        // computeScrollOffset returns false.
        if(scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        notifyOnScroll();
    }

    /**
     * Adds the pager's own scrollY to the internal scrollY of every child.
     */
    private int getTotalScrollDistance(){
        int scrollDistance = 0;
        for (int i = 0; i < getChildCount(); i++) {
            scrollDistance += getChildAt(i).getScrollY();
        }
        return scrollDistance + getScrollY();
    }

    private void notifyOnScroll(){
    }

    /**
     * The reported distance is not used here.
     */
    @Override
    public void onPagerScroll(ScrollState view, int distance) {
        notifyOnScroll();
    }


    public interface OnScrollListener{
        void onScroll(ScrollPager scrollViewContainer, int scrollDistance);
    }

    /**
     * Receives the target page index as soon as a snap starts, before the animation ends.
     */
    public interface OnPagerChangedListener{
        void onPagerChanged(ScrollPager scrollPager, int currentPagerIndex);
    }

    private OnScrollListener onScrollListener;
    private OnPagerChangedListener onPagerChangedListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnPagerChangedListener(OnPagerChangedListener onPagerChangedListener) {
        this.onPagerChangedListener = onPagerChangedListener;
    }
}
