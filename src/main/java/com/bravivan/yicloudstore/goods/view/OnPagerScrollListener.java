/*
 * Callback that a page uses to report its own vertical scroll offset to its parent pager;
 * ScrollableWebView calls it on every touch.
 */
package com.bravivan.yicloudstore.goods.view;

interface OnPagerScrollListener {

    void onPagerScroll(ScrollState view, int distance);
}
