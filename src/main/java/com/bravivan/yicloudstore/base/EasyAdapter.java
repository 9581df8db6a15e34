/*
 * Base RecyclerView adapter that inflates each row from a layout chosen per view type and wraps it
 * in an EasyViewHolder. Binding and item count are left to subclasses.
 */
package com.bravivan.yicloudstore.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class EasyAdapter extends RecyclerView.Adapter<EasyViewHolder> {

    private Context mContext;

    public EasyAdapter(Context context) {
        mContext = context;
    }

    @Override
    public EasyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EasyViewHolder(getItemView(parent, viewType));
    }

    public View getItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(mContext).inflate(getItemLayout(viewType), parent, false);
    }

    /**
     * Falls back to the platform's activity_list_item layout; subclasses override this per
     * viewType.
     */
    @LayoutRes
    public int getItemLayout(int viewType) {
        return android.R.layout.activity_list_item;
    }

    public Context getContext() {
        return mContext;
    }
}
