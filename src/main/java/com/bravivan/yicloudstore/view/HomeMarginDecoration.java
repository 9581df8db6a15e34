package com.bravivan.yicloudstore.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Margins for a goods grid of spanCount columns below a full-width header at position 0:
 * the header gets none, the cells get even gaps (margin) between and around them.
 */
public class HomeMarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;
    private final int spanCount;

    public HomeMarginDecoration(int margin, int spanCount) {
        this.margin = margin;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, 0);
        if (position <= 0) {
            return;
        }
        // A cell spanning the whole row (e.g. a footer) gets no margins either.
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams
                && ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize() >= spanCount) {
            return;
        }
        int index = position - 1;
        int column = index % spanCount;
        outRect.left = margin - column * margin / spanCount;
        outRect.right = (column + 1) * margin / spanCount;
        outRect.top = index < spanCount ? margin : 0;
        outRect.bottom = margin;
    }
}
