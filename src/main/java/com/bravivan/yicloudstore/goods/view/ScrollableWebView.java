/*
 * WebView used as a pager page. It stores either a URL or an HTML string and loads it lazily on
 * the first showContent after the content was set. Setting new content clears the shown flag, so
 * the next showContent loads again. Every touch reports the current scrollY to a parent that
 * implements OnPagerScrollListener. atTop and atBottom let ScrollPager decide when to take over a
 * drag.
 */
package com.bravivan.yicloudstore.goods.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivan.yicloudstore.R;

public class ScrollableWebView extends WebView implements ScrollState{

    private String content;
    /**
     * 1 means a URL and 2 means HTML; 0, the value before any setter runs, matches no case in
     * showContent.
     */
    private int contentType;
    /**
     * Makes showContent load at most once per set call.
     */
    private boolean contentShown = false;

    public ScrollableWebView(Context context) {
        super(context);
        init();
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setSupportZoom(true);
        getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setUseWideViewPort(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDisplayZoomControls(true);
        // Returning true makes the WebView skip navigation on link taps, so the page keeps showing
        // the loaded content.
        setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        // Mixed content mode is only available from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    public void setUrlContent(String content){
        this.content = content;
        this.contentType = 1;
        this.contentShown = false;
    }

    public void setHtmlContent(String htmlContent){
        this.content = htmlContent;
        this.contentType = 2;
        this.contentShown = false;
    }

    public void showContent(){
        if(!contentShown){
            // The flag is set before the empty check, so a call with empty content still counts,
            // and nothing loads until a new setter call.
            this.contentShown = true;
            if(!TextUtils.isEmpty(this.content)){
                switch(contentType){
                    case 1:
                        loadUrl(this.content);
                        break;
                    case 2:

                        // The prepended style forces every element to the pixel size of dimension
                        // x16; a value of 32 gives "font-size: 32px".
                        String css = "<style type=\"text/css\">*{font-size: " + getResources().getDimensionPixelSize(R.dimen.x16) +"px;}</style>";
                        loadDataWithBaseURL(null, css + this.content, "text/html", "utf-8", null);
                        break;
                }

            }
        }
    }

    @Override
    public boolean atTop() {
        return getScrollY() == 0;
    }

    @Override
    public boolean atBottom() {
        // True once the visible bottom edge reaches the content height, scaled to screen pixels.
        return getScrollY() + getHeight() >= getContentHeight() * getScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The report runs before super handles the event, so the parent sees the offset from
        // before this event's movement.
        onScroll();
        return super.onTouchEvent(event);
    }

    @Override
    public void onScroll() {
        // Only the direct parent is told, and only if it implements the callback; ScrollPager
        // does.
        if(getParent() instanceof OnPagerScrollListener){
            ((OnPagerScrollListener) getParent()).onPagerScroll(this, getScrollY());
        }
    }
}
