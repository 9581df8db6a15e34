package com.bravivan.yicloudstore.address.library;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.model.ModelArea;

import java.util.ArrayList;
import java.util.List;

/**
 * An area picker of deep levels (province, city, ...). It asks the DataProvider for each list as
 * provideData(level, parentId, receiver): level 0 with parent -1 first, then, after the user
 * picks area X on level k (0-based), level k + 1 with X's id. The pick on the last level is
 * reported too, and then the SelectedListener gets the picked areas in order. A level that comes
 * back empty ends the picking early. A tab per picked level reopens that level's list.
 */
public class Selector {

    private static final int COLOR_CURRENT_TAB = Color.parseColor("#E62129");
    private static final int COLOR_TAB = Color.parseColor("#292929");

    private final Context context;
    private final int deep;
    private final View view;
    private final LinearLayout tabsLayout;
    private final ListView listView;

    private DataProvider dataProvider;
    private SelectedListener selectedListener;

    /** The list of each level received so far, index = level. */
    private final List<List<ModelArea>> levelLists = new ArrayList<>();
    /** The area picked on each level, in order. */
    private final ArrayList<ModelArea> picked = new ArrayList<>();
    /** The level whose list is shown. */
    private int shownLevel = 0;
    /** Counts requests so a late answer for an abandoned level is dropped. */
    private int requestSerial = 0;

    /**
     * @param deep number of levels
     * @param flag kept for the callers; it does not change the picker
     */
    public Selector(Context context, int deep, boolean flag) {
        this.context = context;
        this.deep = deep;
        view = LayoutInflater.from(context).inflate(R.layout.layout_area_selector, null);
        tabsLayout = view.findViewById(R.id.area_selector_tabs);
        listView = view.findViewById(R.id.area_selector_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                pick(shownLevel, position);
            }
        });
        updateTabs();
    }

    public View getView() {
        return view;
    }

    /**
     * Setting the provider loads the first level.
     */
    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
        levelLists.clear();
        picked.clear();
        shownLevel = 0;
        request(0, -1);
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    private void request(final int level, int parentId) {
        if (dataProvider == null) {
            return;
        }
        final int serial = ++requestSerial;
        dataProvider.provideData(level, parentId, new DataProvider.DataReceiver() {
            @Override
            public void send(List<ModelArea> modelAreaList) {
                if (serial != requestSerial || level >= deep) {
                    return;
                }
                if (modelAreaList == null || modelAreaList.isEmpty()) {
                    finish();
                    return;
                }
                while (levelLists.size() > level) {
                    levelLists.remove(levelLists.size() - 1);
                }
                levelLists.add(new ArrayList<>(modelAreaList));
                showLevel(level);
            }
        });
    }

    private void pick(int level, int position) {
        if (level >= levelLists.size()) {
            return;
        }
        ModelArea area = levelLists.get(level).get(position);
        while (picked.size() > level) {
            picked.remove(picked.size() - 1);
        }
        picked.add(area);
        while (levelLists.size() > level + 1) {
            levelLists.remove(levelLists.size() - 1);
        }
        showLevel(level);
        request(level + 1, area.getId());
        if (level + 1 >= deep) {
            finish();
        }
    }

    private void finish() {
        updateTabs();
        if (selectedListener != null && !picked.isEmpty()) {
            selectedListener.onAddressSelected(new ArrayList<>(picked), picked.size());
        }
    }

    private void showLevel(int level) {
        shownLevel = level;
        List<ModelArea> list = levelLists.get(level);
        SelectAdapter adapter = new SelectAdapter(list);
        int selectedIndex = -1;
        if (level < picked.size()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == picked.get(level).getId()) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        adapter.setSelectedIndex(selectedIndex);
        listView.setAdapter(adapter);
        if (selectedIndex >= 0) {
            listView.setSelection(selectedIndex);
        }
        updateTabs();
    }

    /**
     * One tab per picked area, then "请选择" while a deeper level can still be picked.
     */
    private void updateTabs() {
        tabsLayout.removeAllViews();
        for (int i = 0; i < picked.size(); i++) {
            addTab(picked.get(i).getName(), i);
        }
        if (picked.size() < deep && levelLists.size() > picked.size()) {
            addTab("请选择", picked.size());
        } else if (picked.isEmpty()) {
            addTab("请选择", 0);
        }
    }

    private void addTab(String text, final int level) {
        TextView tab = new TextView(context);
        tab.setText(text);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(level == shownLevel ? COLOR_CURRENT_TAB : COLOR_TAB);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level < levelLists.size()) {
                    showLevel(level);
                }
            }
        });
        tabsLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
