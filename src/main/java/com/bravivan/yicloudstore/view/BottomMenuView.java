/*
 * A tab bar that turns its BottomMenuItemView children into switches between fragments inside a
 * container of the host layout. After inflation each child is tagged with its index and gets this
 * view as its click listener. A click and selectMenuItem(position) share one path: the listener
 * may veto it, otherwise it marks only the chosen child selected, hides the current fragment and
 * shows or lazily creates the chosen one. setFragmentManager must be called before the first
 * selection. The fragments map and currentFragmentName remember which instance is visible between
 * calls.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

public class BottomMenuView extends LinearLayout implements View.OnClickListener {

    @IdRes private int fragmentContainerId;
    private OnMenuItemSelectListener onMenuItemSelectListener;
    private FragmentManager fragmentManager;
    /**
     * Keyed by fragment class name, created on the first selection and never cleared, so each
     * class gets one instance for the life of this view and tabs naming the same class share it.
     */
    private HashMap<String, Fragment> fragments;
    /**
     * Stays empty until the first selection commits, which tells selectMenuItem there is nothing
     * to hide yet.
     */
    private String currentFragmentName = "";

    public BottomMenuView(Context context) {
        super(context);
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so tags and listeners are set here.
        // Children added later get neither and would fail the tag cast in selectMenuItem.
        registerItemOnClick();
    }

    private void registerItemOnClick() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // the tag holds the child's position, read back on selection
            getChildAt(i).setTag(i);
            getChildAt(i).setOnClickListener(BottomMenuView.this);
        }
    }

    @Override
    public void onClick(View v) {
        BottomMenuItemView itemView = (BottomMenuItemView) v;
        selectMenuItem(itemView);
    }

    public void selectMenuItem(int position) {
        // position is the child index; the child at that index must be a BottomMenuItemView or the
        // cast fails.
        BottomMenuItemView menuItemView = (BottomMenuItemView) getChildAt(position);
        selectMenuItem(menuItemView);
    }

    private void selectMenuItem(BottomMenuItemView itemView) {
        // Selecting the visible tab again does nothing, but only once a fragment exists. The very
        // first call therefore still runs even if the tab was marked selected beforehand.
        if (itemView.isSelected() && fragments != null && fragments.size() > 0) return;

        boolean interrupted = false;
        if (onMenuItemSelectListener != null) {
            // If the listener returns true, the switch is cancelled entirely: the selection does
            // not change and no transaction is made.
            interrupted = onMenuItemSelectListener.onMenuItemSelected(itemView);
        }

        if (!interrupted) {
            // Example: with three tabs and position 1, the loop below selects child 1 and
            // deselects children 0 and 2.
            int position = (int) itemView.getTag();

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setSelected(i == position);
            }

            if (fragments == null) {
                fragments = new HashMap<>();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The previous fragment is hidden rather than removed, so its state is kept for when
            // its tab is selected again.
            if (!TextUtils.isEmpty(currentFragmentName)) {
                transaction.hide(fragments.get(currentFragmentName));
            }
            // fragments are created once by class name and then only shown or hidden
            String selectFragmentName = itemView.getFragment();
            if (fragments.containsKey(selectFragmentName)) {
                transaction.show(fragments.get(selectFragmentName));
            } else {
                Fragment fragment;
                try {
                    // The class needs a public no-argument constructor. Any failure, including a
                    // null class name, falls back to an empty Fragment, which is still cached
                    // under that name.
                    fragment = (Fragment) Class.forName(selectFragmentName).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment = new Fragment();
                }
                fragments.put(selectFragmentName, fragment);
                transaction.add(fragmentContainerId, fragment);
            }
            // commit schedules the transaction, so the chosen fragment appears when the
            // FragmentManager executes it, not during this call.
            transaction.commit();
            currentFragmentName = itemView.getFragment();
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager, @IdRes int fragmentContainerId) {
        this.fragmentManager = fragmentManager;
        this.fragmentContainerId = fragmentContainerId;
    }

    public void setOnMenuItemSelectListener(OnMenuItemSelectListener onMenuItemSelectListener) {
        this.onMenuItemSelectListener = onMenuItemSelectListener;
    }

    public interface OnMenuItemSelectListener {
        /**
         * Return true to block the selection, false to let it proceed.
         */
        boolean onMenuItemSelected(BottomMenuItemView itemView);
    }
}
