/*
 * Vertical LinearLayout that holds one ScrollableWebView sized to fill the space left by any other
 * children. Its ScrollState forwards atTop to its first child and always reports false for
 * atBottom. Inside a ScrollPager, it therefore gives up only downward drags, and only when that
 * first child is at its top.
 */
package com.bravivan.yicloudstore.goods.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class GoodsDetailLayout extends LinearLayout implements ScrollState{

    private ScrollableWebView webView;

    public GoodsDetailLayout(Context context) {
        super(context);
        init();
    }

    public GoodsDetailLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoodsDetailLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoodsDetailLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);
        webView = new ScrollableWebView(getContext());
        // Zero height with weight 1 makes the web view take all height left over after the other
        // children are measured.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        webView.setLayoutParams(layoutParams);
        addView(webView);
    }


    @Override
    public boolean atTop() {
        // The first child is the web view unless another view is inserted before it; if that child
        // is missing or is not a ScrollState, the result is false.
        View view = getChildAt(0);
        if(view instanceof ScrollState){
            return ((ScrollState) view).atTop();
        }
        return false;
    }

    @Override
    public boolean atBottom() {
        return false;
    }

    @Override
    public void onScroll() {

    }


    public ScrollableWebView getWebView() {
        return webView;
    }
}
