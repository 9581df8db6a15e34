/*
 * Leaves a gap after each list item and paints a drawable into it. getItemOffsets reserves size()
 * pixels below each accepted child in a vertical list, or to its right in a horizontal one. onDraw
 * paints into that same strip. Both rely on hasDivider and size, so if one of them changes alone,
 * dividers overlap items or leave blank gaps.
 */
package com.bravivan.yicloudstore.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the rows (orientation 1 = vertical list) or columns of a list,
 * inset by margin px at both ends. With skipLast the last item gets no divider.
 */
public class DividerItem extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int margin;
    private final boolean skipLast;

    public DividerItem(Context context, int orientation, @DrawableRes int dividerRes, int margin, boolean skipLast) {
        this.divider = ContextCompat.getDrawable(context, dividerRes);
        this.orientation = orientation;
        this.margin = margin;
        this.skipLast = skipLast;
    }

    private boolean vertical() {
        return orientation == LinearLayoutManager.VERTICAL;
    }

    private int size() {
        if (divider == null) {
            return 0;
        }
        int size = vertical() ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A drawable with no intrinsic size reports -1, and one may report 0. Either falls back to
        // a 1 px line so the gap stays visible.
        return size > 0 ? size : 1;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // While a child is being removed or is not yet bound, its position is NO_POSITION and it
        // gets no gap. With skipLast and 5 items, only position 4 is left out.
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && !(skipLast && position == count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (vertical()) {
            // Only the bottom edge is reserved, so the divider sits after the item and never
            // before the first one.
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int size = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical()) {
                // The strip starts below the child's bottom margin, so the line is drawn in the
                // reserved offset and not over the margin.
                int top = child.getBottom() + lp.bottomMargin;
                // The line spans the parent's inner width minus margin at each end. For example,
                // width 1080, no padding and margin 30 draw from x 30 to 1050.
                divider.setBounds(parent.getPaddingLeft() + margin, top, parent.getWidth() - parent.getPaddingRight() - margin, top + size);
            } else {
                int left = child.getRight() + lp.rightMargin;
                // The horizontal case mirrors the vertical one: the line starts after the right
                // margin and spans the inner height minus margin at the top and bottom.
                divider.setBounds(left, parent.getPaddingTop() + margin, left + size, parent.getHeight() - parent.getPaddingBottom() - margin);
            }
            divider.draw(c);
        }
    }
}
