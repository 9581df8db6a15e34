/*
 * Methods a paged view provides to show loading state, refresh and fetch the next page.
 */
package com.bravivan.yicloudstore.base.inter;

public interface PageLoadView {
    void startLoading();

    void finishLoading();

    void refresh();

    void getNextPage();
}
