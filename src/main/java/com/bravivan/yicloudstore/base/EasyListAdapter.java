/*
 * Adapts a list to a ListView with one row layout; a subclass only writes convert to fill a row.
 * getView inflates a new row, wraps it in an EasyViewHolder and stores the holder in the row's
 * tag. A recycled row gets its holder back from the tag, so its cached view lookups are reused.
 * The list is kept by reference, so the caller's later changes show after notifyDataSetChanged.
 */
package com.bravivan.yicloudstore.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter: one layout per row, bound in convert through an EasyViewHolder kept in the
 * row's tag.
 */
public abstract class EasyListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int layoutId;
    private final List<T> data;

    public EasyListAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void convert(int position, EasyViewHolder holder, T item);

    @Override
    public int getCount() {
        // A null list shows as empty; getItem has no null guard, but with a count of 0 no item is
        // asked for.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EasyViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; parent is passed so
            // the layout's own params are applied.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new EasyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EasyViewHolder) convertView.getTag();
        }
        convert(position, holder, getItem(position));
        return convertView;
    }
}
