/*
 * Lets the user drill down through areas one level at a time and returns the one chosen. Each pick
 * goes into selectedAreaHashMap, keyed by the area's type, and is redrawn as a tappable
 * breadcrumb. The pick then either finishes the activity, when its level matches selectType, or
 * starts a request for that area's children. Children are grouped under an uppercase letter;
 * indexs holds the sorted letters and areaHashMap the groups, and both adapters read them, so a
 * letter sits at the same position in the side strip and in the main list. The result goes out as
 * an activity result with code 256 and as an RxBus post on "selectArea".
 */
package com.bravivan.yicloudstore.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivan.common.rxBus.RxBus;
import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.model.ModelArea;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.view.InnerListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Sorted group letters; a position here is both a row of areaListView and a row of
     * indexListView.
     */
    private List<String> indexs;
    /**
     * Maps each letter in indexs to the areas filed under it; the two are filled together in
     * getAreaData and must keep the same keys.
     */
    private HashMap<String, List<ModelArea>> areaHashMap;
    private List<ModelArea> modelAreas;

    private TextView selectedIndexTextView;
    private LinearLayout selectedAreaLayout;
    private ListView areaListView;
    private InnerListView indexListView;

    /**
     * The breadcrumb, one area per type key, so picking a second area of the same type replaces
     * the first instead of adding to it.
     */
    private HashMap<Integer, ModelArea> selectedAreaHashMap = new HashMap<>();

    /**
     * The area whose children are listed and whose id is returned; selectDefaultArea or selectArea
     * overwrite it before it is first read.
     */
    private ModelArea currentArea = new ModelArea();
    private AreaIndexAdapter areaIndexAdapter;
    private IndexAdapter indexAdapter;
    /**
     * The default 6 matches none of the cases in isReturn, so without a "Type" argument the screen
     * only closes through the confirm button.
     */
    private int selectType = 6;
    private LayoutInflater mLayoutInflater;

    private RxBus mRxBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and init must build the adapters
        // before setAdapter attaches them.
        setContentView(R.layout.fragment_select_area);
        mLayoutInflater = LayoutInflater.from(getActivity());
        mRxBus = RxBus.getInstance();
        init();
        initViews();
        setAdapter();
    }

    private void setAdapter() {
        areaListView.setAdapter(areaIndexAdapter);
        indexListView.setAdapter(indexAdapter);
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so arguments without "Type" make
            // selectType 0 and the screen stops at the first area that is a nation.
            selectType = bundle.getInt("Type");
        }

        indexs = new ArrayList<>();
        areaHashMap = new HashMap<>();
        areaIndexAdapter = new AreaIndexAdapter();
        indexAdapter = new IndexAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The breadcrumb and first request need the views, so loading starts here rather than in
        // onCreate.
        selectDefaultArea();
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        selectedAreaLayout = findViewById(R.id.select_area_selected_areas);
        areaListView = findViewById(R.id.select_area_areas);
        indexListView = findViewById(R.id.select_area_index);
        selectedIndexTextView = findViewById(R.id.select_area_index_selected);
    }

    @Override
    protected void registerViews() {
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both adapters read indexs, so a letter's position in the strip is also its
                // group's row in areaListView.
                areaListView.smoothScrollToPosition(position);
            }
        });
        areaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The guard skips scroll callbacks that arrive after getAreaData has cleared
                // indexs.
                if (indexs.size() > firstVisibleItem)
                    selectedIndexTextView.setText(indexs.get(firstVisibleItem));
            }
        });
    }

    private void selectArea(ModelArea area) {
        if (area != null) {
            currentArea = area;
            // Keying by type puts the area at its level; deeper levels left from an earlier path
            // are removed only by removeSelectedChildArea.
            selectedAreaHashMap.put(currentArea.getType(), currentArea);
            refreshSelectedArea();
        }
        // Clears the confirm button of the previous level so getAreaData can add a new one without
        // them piling up.
        clearTitleButton();
        // Either ends the screen with the current breadcrumb or loads the next level; no other
        // outcome follows a pick.
        if (isReturn(area)) {
            Intent intent = new Intent();
            intent.putExtra("id", currentArea.getId() + "");
            intent.putExtra("name", getSelectedAreaName());
            // The bus message is the id and the joined name separated by a comma, for example
            // "12,AB" for id 12 and names A then B.
            mRxBus.post("selectArea", currentArea.getId() + "," + getSelectedAreaName());
            getActivity().setResult(256, intent);
            getActivity().finish();
        } else {
            getAreaData();
        }
    }

    private boolean isReturn(ModelArea area) {
        // Each selectType 0 to 3 names one level at which a pick is final; any other value never
        // matches.
        return selectType == 0 && area.isNation() || selectType == 1 && area.isProvince() || selectType == 2 && area.isCity() || selectType == 3 && area.getType() == 3;
    }

    private void selectDefaultArea() {
        // An empty map means nothing was picked yet, so the screen starts from a root area named
        // 中国 and loads its children.
        if (selectedAreaHashMap.isEmpty()) {
            selectArea(new ModelArea(1, "中国", -1));
        } else {
            // A non-empty map, for example when the view is rebuilt while the fragment keeps its
            // fields, is redrawn and its deepest entry reloaded.
            selectedAreaLayout.removeAllViews();
            List<Map.Entry<Integer, ModelArea>> entries = new ArrayList<>(selectedAreaHashMap.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<Integer, ModelArea>>() {
                @Override
                public int compare(Map.Entry<Integer, ModelArea> area1, Map.Entry<Integer, ModelArea> area2) {
                    return area1.getKey().compareTo(area2.getKey());
                }
            });
            for (int i = 0; i < entries.size(); i++) {
                final ModelArea area = entries.get(i).getValue();
                // Entries are sorted by key, so after the loop currentArea is the entry with the
                // highest type.
                currentArea = area;
                selectedAreaLayout.addView(newTextView(entries.get(i).getValue().getName(), R.color.color_primary, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeSelectedChildArea(area);
                    }
                }));
            }
            clearTitleButton();
            getAreaData();
        }
    }

    /**
     * Rebuilds the breadcrumb from scratch in ascending type order, each chip reselecting its own
     * area when tapped.
     */
    private void refreshSelectedArea() {
        selectedAreaLayout.removeAllViews();
        List<Map.Entry<Integer, ModelArea>> entries = new ArrayList<>(selectedAreaHashMap.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<Integer, ModelArea>>() {
            @Override
            public int compare(Map.Entry<Integer, ModelArea> area1, Map.Entry<Integer, ModelArea> area2) {
                return area1.getKey().compareTo(area2.getKey());
            }
        });
        for (int i = 0; i < entries.size(); i++) {
            final ModelArea area = entries.get(i).getValue();
            selectedAreaLayout.addView(newTextView(entries.get(i).getValue().getName(), R.color.textColorPrimary, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSelectedChildArea(area);
                }
            }));
        }
    }

    /**
     * Trims the breadcrumb back to the tapped level: with keys 1, 2 and 3, tapping the chip with
     * key 2 removes key 3, keeps 1 and 2, and reloads the children of that area.
     */
    private void removeSelectedChildArea(ModelArea area) {
        // Iterates over a copy of the entries, so removing from the map inside the loop does not
        // disturb the iteration.
        List<Map.Entry<Integer, ModelArea>> entries = new ArrayList<>(selectedAreaHashMap.entrySet());
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getValue().getType() > area.getType())
                selectedAreaHashMap.remove(entries.get(i).getValue().getType());
        }
        // Re-puts the area under its own key, which is harmless, and then either returns or
        // reloads its children.
        selectArea(area);
    }

    /**
     * Concatenates the names with no separator in ascending type order, so names A, B, C give
     * "ABC".
     */
    private String getSelectedAreaName() {
        StringBuilder builder = new StringBuilder();
        List<Map.Entry<Integer, ModelArea>> entries = new ArrayList<>(selectedAreaHashMap.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<Integer, ModelArea>>() {
            @Override
            public int compare(Map.Entry<Integer, ModelArea> area1, Map.Entry<Integer, ModelArea> area2) {
                return area1.getKey().compareTo(area2.getKey());
            }
        });
        for (int i = 0; i < entries.size(); i++) {
            builder.append(entries.get(i).getValue().getName());
        }
        return builder.toString();
    }

    /**
     * Finishes with whatever is selected so far, used when the user accepts a level above
     * selectType.
     */
    private void confirm() {
        Intent intent = new Intent();

        JSONArray jsonArray = new JSONArray();
        try {
            Iterator<ModelArea> iterator = selectedAreaHashMap.values().iterator();
            while (iterator.hasNext()) {
                ModelArea area = iterator.next();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", area.getId());
                jsonObject.put("name", area.getName());
                jsonObject.put("classId", area.getType());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id is that of currentArea, the last area picked, not of the deepest breadcrumb
        // entry.
        intent.putExtra("id", currentArea.getId() + "");
        intent.putExtra("name", getSelectedAreaName());
        mRxBus.post("selectArea", currentArea.getId() + "," + getSelectedAreaName());
        getActivity().setResult(256, intent);
        getActivity().finish();
    }

    private void getAreaData() {
        // Clears the old level and refreshes both adapters at once so neither list shows stale
        // letters while the request runs.
        indexs.clear();
        areaHashMap.clear();
        indexAdapter.notifyDataSetChanged();
        areaIndexAdapter.notifyDataSetChanged();
        selectedIndexTextView.setText("");
        int currentAreaId = currentArea.getId();
        request(RequestBuilder.get().url("https://area-service.example/area/getarea")
                .addParameter("onid", currentAreaId == -1 ? "" : String.valueOf(currentAreaId)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                loadingEmpty("查询区域信息失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.getData() != null) {
                    modelAreas = result.convertDataToList(ModelArea.class);
                    // With no children the user can go no further, so a confirm button lets them
                    // accept the current level.
                    if (modelAreas.isEmpty()) {
                        loadingEmpty("无下级区域信息");
                        addTextButton("确认", getResources().getColor(R.color.color_333333), SelectAreaFragment.this);
                    } else {
                        for (int i = 0; i < modelAreas.size(); i++) {
                            ModelArea modelArea = modelAreas.get(i);
                            String index = getWordIndex(modelArea);
                            if (!indexs.contains(index)) {
                                indexs.add(index);
                                // A new letter gets its list here, before the add below, so
                                // areaHashMap.get never returns null for a letter in indexs.
                                areaHashMap.put(index, new ArrayList<ModelArea>());
                            }
                            areaHashMap.get(index).add(modelArea);
                        }
                        // The confirm button is also offered once the breadcrumb holds more than
                        // two levels, even though children remain.
                        if (selectedAreaHashMap.size() > 2)
                            addTextButton("确认", getResources().getColor(R.color.color_333333), SelectAreaFragment.this);
                    }
                    // Sorting only reorders the letters; areaHashMap is keyed by letter, so the
                    // groups stay attached. '#' sorts before 'A', so unnamed areas come first.
                    Collections.sort(indexs);
                    // Reattaching the adapters makes both lists rebuild from the new indexs.
                    setAdapter();
                }
            }
        });
    }

    private TextView newTextView(String label, int textColorResId, View.OnClickListener onClickListener) {
        final TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(36));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.selector_trans_divider);
        textView.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Every chip ends with ">", so a breadcrumb reads like "A>B>".
        label += ">";
        textView.setText(label);
        textView.setTextColor(getResources().getColor(textColorResId));
        if (onClickListener != null)
            textView.setOnClickListener(onClickListener);
        return textView;
    }

    /**
     * Picks the group letter: the first letter of janespell when present, otherwise one taken from
     * the name, with "#" as the fallback.
     */
    private String getWordIndex(ModelArea area) {
        final String index;
        String pyCode = area.getJanespell();
        if (!TextUtils.isEmpty(pyCode)) {
            // Janespell "gd" gives "G".
            index = pyCode.substring(0, 1).toUpperCase();
        } else {
            String areaName = area.getName();
            if (TextUtils.isEmpty(areaName)) {
                index = "#";
            } else if (areaName.startsWith("重")) {
                index = "C";
            } else {
                // 获取文本首个字符的全拼音
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(areaName.charAt(0));
                // pinyin4j returns null for a character that is not Chinese, so a name such as
                // "Abc" falls to "#"; for 北 the first reading "bei3" gives "B".
                if (pinyinArray != null && pinyinArray.length > 0) {
                    index = pinyinArray[0].substring(0, 1).toUpperCase();
                } else {
                    index = "#";
                }
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        confirm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the "selectArea" observable from the shared bus when the fragment is destroyed.
        mRxBus.removeObserverable("selectArea");
    }

    /**
     * Lists the areas of one letter group inside a row of AreaIndexAdapter; it holds the list it
     * is given instead of copying it.
     */
    class AreaAdapter extends BaseAdapter {

        private List<ModelArea> areas = new ArrayList<>();

        private AreaAdapter(List<ModelArea> areas) {
            this.areas = areas;
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_area_selected, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = convertView.findViewById(R.id.list_area_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(areas.get(position).getName());
            return convertView;
        }
    }

    /**
     * Each row is a letter header above an InnerListView of that letter's areas, so the outer list
     * scrolls by group.
     */
    class AreaIndexAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return indexs.size();
        }

        @Override
        public Object getItem(int position) {
            return indexs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_area_index, null);
                viewHolder.indexTextView = convertView.findViewById(R.id.area_index);
                viewHolder.areaListView = convertView.findViewById(R.id.area_index_list);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.indexTextView.setText(indexs.get(position));

            // A fresh AreaAdapter per bind, since a recycled row may have shown another letter's
            // group.
            final List<ModelArea> areas = areaHashMap.get(indexs.get(position));
            viewHolder.areaListView.setAdapter(new AreaAdapter(areas));
            viewHolder.areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the final list captured for this row, so the pick comes from the group
                    // bound here even after the row is recycled.
                    ModelArea area = areas.get(position);
                    selectArea(area);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView indexTextView;
            private InnerListView areaListView;
        }
    }

    /**
     * The letter strip beside the list; each row is a bare TextView that is also its own tag.
     */
    class IndexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return indexs.size();
        }

        @Override
        public Object getItem(int position) {
            return indexs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView;
            if (convertView == null) {
                textView = new TextView(getContext());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(24));
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(getResources().getColor(R.color.color_primary));
                convertView = textView;
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(indexs.get(position));
            return convertView;
        }
    }

    /**
     * View holder for AreaAdapter rows; AreaIndexAdapter declares its own ViewHolder, which hides
     * this one inside that class.
     */
    class ViewHolder {
        TextView textView;
    }
}
