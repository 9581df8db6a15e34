// Stand-in for com.zhy.view.flowlayout.TagFlowLayout (hongyang flowlayout), written for this project
// from the app's callers only: a FlowLayout filled from a TagAdapter whose tags report clicks.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Unlike the library, the stub adds each adapter view straight into the layout, where the
     * library wraps each one in a TagView.
     */
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.attach(this);
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    void changeAdapter() {
        removeAllViews();
        int gap = Math.round(5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            // Tags inflated without a parent get a small gap around them.
            ViewGroup.LayoutParams params = tagView.getLayoutParams();
            MarginLayoutParams lp;
            if (params instanceof MarginLayoutParams) {
                lp = (MarginLayoutParams) params;
            } else {
                lp = new MarginLayoutParams(params == null ? LayoutParams.WRAP_CONTENT : params.width,
                        params == null ? LayoutParams.WRAP_CONTENT : params.height);
                lp.setMargins(gap, gap, gap, gap);
            }
            final int position = i;
            // A click here only calls the listener, and its boolean result is ignored. The
            // library's TagView wrapper also toggles a checked state and tracks the selection;
            // this stub has no selection at all.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView, lp);
        }
    }
}
