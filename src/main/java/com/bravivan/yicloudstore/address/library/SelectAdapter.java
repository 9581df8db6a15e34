/*
 * ListView adapter over a list of ModelArea entries that inflates item_area rows, shows each
 * entry's name, and marks the selected entry with a visible check mark and disabled text. The
 * selection is an index into the list, set through setSelectedIndex and compared by id.
 */
package com.bravivan.yicloudstore.address.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.model.ModelArea;

import java.util.List;

public class SelectAdapter extends BaseAdapter {

    private List<ModelArea> modelAreaList;
    /**
     * -1 means nothing is selected; any other value must be a valid position in modelAreaList, or
     * getView fails on get.
     */
    int selectedIndex=-1;

    public SelectAdapter(List<ModelArea> modelAreaList) {
        this.modelAreaList = modelAreaList;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return modelAreaList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelAreaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return modelAreaList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled rows reuse the Holder stored in their tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.item_area, parent, false);
            holder = new Holder();
            holder.textView = convertView.findViewById(R.id.textView);
            holder.imageViewCheckMark = convertView.findViewById(R.id.imageViewCheckMark);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ModelArea modelArea = (ModelArea) getItem(position);
        holder.textView.setText(modelArea.getName());

        // Rows are matched by id, not position. If index 2 holds id 110, every row with id 110
        // gets the check mark and disabled text.
        boolean selected= selectedIndex!=-1&&modelAreaList.get(selectedIndex).getId()==modelArea.getId();
        holder.textView.setEnabled(!selected);
        holder.imageViewCheckMark.setVisibility(selected?View.VISIBLE: View.GONE);
        return convertView;
    }

    class Holder {
        TextView textView;
        ImageView imageViewCheckMark;
    }
}
