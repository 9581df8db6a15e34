/*
 * Contract a page implements so that ScrollPager can ask whether the page is at its top or bottom
 * edge before taking over a drag.
 */
package com.bravivan.yicloudstore.goods.view;

interface ScrollState {

    boolean atTop();

    boolean atBottom();

    void onScroll();
}
