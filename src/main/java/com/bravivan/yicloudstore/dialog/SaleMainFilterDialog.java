/*
 * Shows a filter panel that slides in at the end edge with three grids: brands, first-level
 * classes, and the second-level classes of the chosen first-level class. getInstance hands in the
 * host activity, the listener and the ids already in force. onCreate builds the views through
 * findViews, then fetches first-level classes and brands; choosing a first-level class fetches its
 * second level. Each grid collapses to its chosen item and expands again when that item is tapped.
 * The confirm button reports the three ids to the FilterListener and closes the panel, while reset
 * clears every group and calls onReset.
 */
package com.bravivan.yicloudstore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseActivity;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.model.ClassifyData;
import com.bravivan.yicloudstore.sales.model.CommodityType;
import com.bravivan.yicloudstore.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The act*Id fields hold the ids passed in and, after confirming, the ids sent out. While the
 * panel is open, the live choice sits in each adapter's selectedId and selectedPosition, where -1
 * means nothing is chosen.
 */
public class SaleMainFilterDialog extends BaseDialogFragment implements View.OnClickListener {
    private String actBrandId;
    private String actOneClassId;
    private String actTwoClassId;
    /**
     * Tags given to the adapters so a shared click handler can tell which title view to update;
     * any tag other than TAG_ONE_CLASS is handled as the brand group.
     */
    private String TAG_ONE_CLASS = "oneClass";
    private String TAG_BRAND = "brand";
    private Context context;
    private FilterListener filterListener;
    private LinearLayout twoClassLayout;
    private ImageView brandShowBtn;
    private TextView brandTitleView;
    private RecyclerView brandRecyclerView;
    private ImageView oneClassShowBtn;
    private TextView oneClassTitleView;
    private RecyclerView oneClassRecyclerView;
    private ImageView twoClassShowBtn;
    private TextView twoClassTitleView;
    private RecyclerView twoClassRecyclerView;
    private TextView resetBtn;
    private TextView subBtn;
    /**
     * Full lists from the server. Adapters copy from them, so these stay whole and are used to
     * restore a grid after a choice is undone.
     */
    private List<CommodityType> oneClassList;
    private List<CommodityType> twoClassList;
    private List<CommodityType> brandList;
    private CommodityTypeAdapter oneClassAdapter;
    private TwoClassAdapter twoClassAdapter;
    private CommodityTypeAdapter brandAdapter;
    GridLayoutManager classGLM;
    GridLayoutManager brandGLM;

    /**
     * context must be a BaseActivity, since requests are sent through it. None of the three ids
     * may be null, because findViews and the adapters call equals on them; pass an empty string
     * for no selection.
     */
    public static SaleMainFilterDialog getInstance(Context context, String actBrandId, String actOneClassId, String actTwoClassId, FilterListener filterListener) {
        SaleMainFilterDialog dialog = new SaleMainFilterDialog();
        dialog.context = context;
        dialog.filterListener = filterListener;
        dialog.actBrandId = actBrandId;
        dialog.actOneClassId = actOneClassId;
        dialog.actTwoClassId = actTwoClassId;
        return dialog;
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brand_show_btn:
                // The icon is chosen from the visibility before the next line flips it. A visible
                // grid gets icon_arrow as it hides, and a hidden one gets icon_arrow_on as it
                // shows.
                brandShowBtn.setImageResource(brandRecyclerView.getVisibility() == View.VISIBLE ? R.mipmap.icon_arrow : R.mipmap.icon_arrow_on);
                brandRecyclerView.setVisibility(brandRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.one_class_show_btn:
                oneClassShowBtn.setImageResource(oneClassRecyclerView.getVisibility() == View.VISIBLE ? R.mipmap.icon_arrow : R.mipmap.icon_arrow_on);
                oneClassRecyclerView.setVisibility(oneClassRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.two_class_show_btn:
                twoClassShowBtn.setImageResource(twoClassRecyclerView.getVisibility() == View.VISIBLE ? R.mipmap.icon_arrow : R.mipmap.icon_arrow_on);
                twoClassRecyclerView.setVisibility(twoClassRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            // Reset puts every group back to its full list and the default label but keeps the
            // panel open. Of the act fields only actTwoClassId is cleared here; the others are
            // rewritten on confirm.
            case R.id.reset_btn:
                brandTitleView.setText("全部");
                brandTitleView.setTextColor(getResources().getColor(R.color.color_888888));
                brandAdapter.selectedPosition = -1;
                brandAdapter.selectedId = "";
                // clearData must come before setData because setData appends; with selectedId now
                // empty it copies the whole list.
                brandAdapter.clearData();
                brandAdapter.setData(brandList);
                brandAdapter.notifyDataSetChanged();
                oneClassTitleView.setText("全部");
                oneClassTitleView.setTextColor(getResources().getColor(R.color.color_888888));
                oneClassAdapter.selectedPosition = -1;
                oneClassAdapter.selectedId = "";
                oneClassAdapter.clearData();
                oneClassAdapter.setData(oneClassList);
                oneClassAdapter.notifyDataSetChanged();
                actTwoClassId = "";
                // The second-level group is hidden because no first-level class is chosen any
                // more.
                twoClassLayout.setVisibility(View.GONE);
                twoClassTitleView.setText("全部");
                twoClassTitleView.setTextColor(getResources().getColor(R.color.color_888888));
                twoClassAdapter.selectedPosition = -1;
                twoClassAdapter.selectedId = "";
                twoClassAdapter.clearData();
                twoClassAdapter.setData(twoClassList);
                twoClassAdapter.notifyDataSetChanged();
                filterListener.onReset();
                break;
            case R.id.sub_btn:
                // A selected adapter holds the chosen id in selectedId, also while its list is not
                // loaded or lacks that id. An empty string is sent for any group with no selection.
                actOneClassId = oneClassAdapter.selectedPosition == -1 ? "" : oneClassAdapter.selectedId;
                actBrandId = brandAdapter.selectedPosition == -1 ? "" : brandAdapter.selectedId;
                actTwoClassId = twoClassAdapter.selectedPosition == -1 ? "" : twoClassAdapter.selectedId;
                filterListener.onFilter(actBrandId, actOneClassId, actTwoClassId);
                dismiss();
                break;
        }
    }

    @Override
    protected void findViews() {
        // Runs after setContentView in onCreate, so findView can locate these ids in the dialog
        // layout.
        super.findViews();
        twoClassLayout = findView(R.id.two_class_layout);
        brandShowBtn = findView(R.id.brand_show_btn);
        brandTitleView = findView(R.id.brand_title_view);
        brandRecyclerView = findView(R.id.brand_recycler_view);
        oneClassShowBtn = findView(R.id.one_class_show_btn);
        oneClassTitleView = findView(R.id.one_class_title_view);
        oneClassRecyclerView = findView(R.id.one_class_recycler_view);
        twoClassShowBtn = findView(R.id.two_class_show_btn);
        twoClassTitleView = findView(R.id.two_class_title_view);
        twoClassRecyclerView = findView(R.id.two_class_recycler_view);
        resetBtn = findView(R.id.reset_btn);
        subBtn = findView(R.id.sub_btn);

        twoClassShowBtn.setOnClickListener(this);
        oneClassShowBtn.setOnClickListener(this);
        brandShowBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        subBtn.setOnClickListener(this);

        oneClassAdapter = new CommodityTypeAdapter(context);
        classGLM = new GridLayoutManager(context, 3);
        oneClassAdapter.setTagName(TAG_ONE_CLASS);
        oneClassAdapter.setSelectedId(actOneClassId);
        // -2 marks a preselected id whose position is not known yet. Any value other than -1
        // counts as selected, so the grid shows only that item once data arrives, and the first
        // tap on it undoes the choice.
        oneClassAdapter.setSelectedPosition(actOneClassId.equals("") ? -1 : -2);
        oneClassRecyclerView.setLayoutManager(classGLM);
        // The spacing decoration is built with the same three columns as the layout manager.
        oneClassRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.x7), false));
        oneClassRecyclerView.setAdapter(oneClassAdapter);

        twoClassAdapter = new TwoClassAdapter(context);
        twoClassAdapter.setSelectedId(actTwoClassId);
        twoClassAdapter.setSelectedPosition(actTwoClassId.equals("") ? -1 : -2);
        twoClassRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        twoClassRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.x7), false));
        twoClassRecyclerView.setAdapter(twoClassAdapter);

        brandAdapter = new CommodityTypeAdapter(context);
        brandGLM = new GridLayoutManager(context, 3);
        brandAdapter.setTagName(TAG_BRAND);
        brandAdapter.setSelectedId(actBrandId);
        brandAdapter.setSelectedPosition(actBrandId.equals("") ? -1 : -2);
        brandRecyclerView.setLayoutManager(brandGLM);
        brandRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.x7), false));
        brandRecyclerView.setAdapter(brandAdapter);

        // All three grids sit inside the panel's own layout, so their nested scrolling is turned
        // off.
        handleRecycler(oneClassRecyclerView);
        handleRecycler(twoClassRecyclerView);
        handleRecycler(brandRecyclerView);
    }

    /**
     * Disables nested scrolling and marks the RecyclerView as fixed-size.
     *
     * @param recyclerView
     */
    private void handleRecycler(RecyclerView recyclerView) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored by the system: the activity, ids and listener given to getInstance are gone.
            dismiss();
            return;
        }
        setContentView(R.layout.dialog_sale_filter);
        // The lists start empty so that a reset before they are fetched passes a list, not null,
        // to setData. setContentView must come before findViews so the views can be looked up.
        oneClassList = new ArrayList<>();
        twoClassList = new ArrayList<>();
        brandList = new ArrayList<>();
        findViews();
        getClassAndBrand();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window animation comes from a style and pairs with the END gravity returned by
        // getGravity.
        dialog.getWindow().setWindowAnimations(R.style.RightWindowAnimation);
        return dialog;
    }

    @Override
    public int getGravity() {
        return Gravity.END;
    }

    /**
     * The panel has a fixed width taken from dimens and fills the height of the screen.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x303), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Fetches first-level classes and brands in one request. The adapters are filled here without
     * clearData, which relies on them still being empty from findViews.
     */
    private void getClassAndBrand() {
        ((BaseActivity) context).request(RequestBuilder.get().url("https://api.example/commodity/findoneclassandbrand"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    ClassifyData classifyData = result.convertDataToObject(ClassifyData.class);
                    oneClassList = classifyData.getCommodityoneclass();
                    brandList = classifyData.getCommoditybrand();
                    // For a preselected id, the title takes the matching item's name. If no item
                    // matches, the title keeps its text but still takes the highlight color.
                    if (!actOneClassId.equals("")) {
                        oneClassTitleView.setTextColor(getResources().getColor(R.color.common_main));
                        for (CommodityType classInfo : oneClassList) {
                            if (actOneClassId.equals(classInfo.getBcId())) {
                                oneClassTitleView.setText(classInfo.getName());
                                break;
                            }
                        }
                    } else {
                        oneClassTitleView.setText("全部");
                        oneClassTitleView.setTextColor(getResources().getColor(R.color.color_888888));
                    }
                    if (!actBrandId.equals("")) {
                        brandTitleView.setTextColor(getResources().getColor(R.color.common_main));
                        for (CommodityType brandInfo : brandList) {
                            if (actBrandId.equals(brandInfo.getBcId())) {
                                brandTitleView.setText(brandInfo.getName());
                                break;
                            }
                        }
                    } else {
                        brandTitleView.setText("全部");
                        brandTitleView.setTextColor(getResources().getColor(R.color.color_888888));
                    }
                    // setData keeps only the item whose id equals the adapter's selectedId. For
                    // example, 12 brands and a preselected brand id give a grid of 1.
                    oneClassAdapter.setData(oneClassList);
                    oneClassAdapter.notifyDataSetChanged();
                    brandAdapter.setData(brandList);
                    brandAdapter.notifyDataSetChanged();
                    // The second level is loaded here only when a first-level class was passed in;
                    // otherwise it waits for a tap on a first-level item.
                    if (!actOneClassId.equals("")) {
                        getTwoClassData(actOneClassId);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    /**
     * Loads the second-level classes under classifyId and replaces the contents of the
     * second-level grid.
     */
    private void getTwoClassData(String classifyId) {
        ((BaseActivity) context).request(RequestBuilder.get().url("https://api.example/commodity/findcommoditybyoneclass")
                .addParameter("oneclassId", classifyId), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    twoClassList = result.convertDataToList(CommodityType.class);
                    // An empty result keeps the whole second-level group hidden.
                    twoClassLayout.setVisibility(twoClassList.size() > 0 ? View.VISIBLE : View.GONE);
                    // actTwoClassId is cleared whenever the first-level choice is undone, so after
                    // a new first-level class is picked, this branch shows the default label.
                    if (!actTwoClassId.equals("")) {
                        twoClassTitleView.setTextColor(getResources().getColor(R.color.common_main));
                        for (CommodityType classInfo : twoClassList) {
                            if (actTwoClassId.equals(classInfo.getBcId())) {
                                twoClassTitleView.setText(classInfo.getName());
                                break;
                            }
                        }
                    } else {
                        twoClassTitleView.setText("全部");
                        twoClassTitleView.setTextColor(getResources().getColor(R.color.color_888888));
                    }
                    // Unlike the first fetch, this clears first, since the grid may still hold
                    // items from an earlier first-level class.
                    twoClassAdapter.clearData();
                    twoClassAdapter.setData(twoClassList);
                    twoClassAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    /**
     * Grid for first-level classes or brands, chosen by tagName, which must be set before any tap.
     * It copies items into its own mDataList rather than holding the server list. That way it can
     * drop everything but the chosen item and later refill from oneClassList or brandList.
     */
    private class CommodityTypeAdapter extends EasyAdapter {
        private List<CommodityType> mDataList = new ArrayList<>();
        private String selectedId;
        private int selectedPosition = -1;
        private CommodityTypeAdapter commodityTypeAdapter;
        private String tagName;

        CommodityTypeAdapter(Context mContext) {
            super(mContext);
            commodityTypeAdapter = this;
        }

        CommodityTypeAdapter(Context mContext, String tagName, List<CommodityType> dataList) {
            super(mContext);
            setData(dataList);
            commodityTypeAdapter = this;
            this.tagName = tagName;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void setSelectedId(String selectedId) {
            this.selectedId = selectedId;
        }

        void clearData() {
            this.mDataList.clear();
        }

        /**
         * Appends and never replaces, so callers clear first when the list may already hold items.
         * With a selectedId set, only the first item carrying that id is added, or nothing if none
         * does; selectedId must not be null.
         */
        public void setData(List<CommodityType> dataList) {
            if (!selectedId.equals("")) {
                for (CommodityType classData : dataList) {
                    if (classData.getBcId().equals(selectedId)) {
                        mDataList.add(classData);
                        break;
                    }
                }
            } else {
                this.mDataList.addAll(dataList);
            }
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            CommodityType typeInfo = mDataList.get(position);
            holder.getTextView(R.id.type_name).setText(mDataList.get(position).getName());
            // An item is drawn as chosen when any selection exists or when its id equals
            // selectedId. A selected grid holds only its chosen item, so that item is the one
            // highlighted.
            if (selectedPosition == -1 && !mDataList.get(position).getBcId().equals(selectedId)) {
                holder.getTextView(R.id.type_name).setTextColor(getResources().getColor(R.color.text_title));
                holder.getTextView(R.id.type_name).setBackground(getResources().getDrawable(R.drawable.shape_bg_f2f2f2_corner_4dp));
            } else {
                holder.getTextView(R.id.type_name).setTextColor(getResources().getColor(R.color.common_main));
                holder.getTextView(R.id.type_name).setBackground(getResources().getDrawable(R.drawable.bg_sale_type_selected));
            }
            // Taps toggle. With a selection, including the -2 preselection, any tap undoes it;
            // otherwise the tapped item becomes the choice.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tmpView;
                    if (tagName.equals(TAG_ONE_CLASS)) {
                        tmpView = oneClassTitleView;
                    } else {
                        tmpView = brandTitleView;
                    }
                    if (selectedPosition != -1) {
                        tmpView.setTextColor(getResources().getColor(R.color.color_888888));
                        tmpView.setText("全部");
                        selectedPosition = -1;
                        selectedId = "";
                        commodityTypeAdapter.clearData();
                        // Refills from the full list that matches this grid's tag.
                        commodityTypeAdapter.setData(tagName.equals(TAG_ONE_CLASS) ? oneClassList : brandList);
                        // Undoing the first-level choice also wipes the second level, since those
                        // classes belong to the class just cleared.
                        if (tagName.equals(TAG_ONE_CLASS)) {
                            twoClassLayout.setVisibility(View.GONE);
                            actTwoClassId = "";
                            twoClassTitleView.setText("全部");
                            twoClassTitleView.setTextColor(getResources().getColor(R.color.color_888888));
                            twoClassAdapter.selectedPosition = -1;
                            twoClassAdapter.selectedId = "";
                            twoClassAdapter.clearData();
                            twoClassAdapter.notifyDataSetChanged();
                        }
                    } else {
                        tmpView.setTextColor(getResources().getColor(R.color.common_main));
                        // The position is read from the holder at click time, not taken from the
                        // bind call.
                        selectedPosition = holder.getAdapterPosition();
                        selectedId = mDataList.get(holder.getAdapterPosition()).getBcId();
                        tmpView.setText(mDataList.get(holder.getAdapterPosition()).getName());
                        // Removes from the end so that deleting an entry does not shift the
                        // indexes still to be visited. With 5 items and position 2 chosen, indexes
                        // 4, 3, 1 and 0 are removed and one item remains. selectedPosition keeps
                        // 2, but elsewhere it is only compared with -1.
                        for (int i = mDataList.size() - 1; i >= 0; i--) {
                            if (i != selectedPosition) {
                                mDataList.remove(i);
                            }
                        }
                        if (tagName.equals(TAG_ONE_CLASS)) {
                            // typeInfo is the item bound to this holder, which is the item just
                            // tapped; its id drives the second-level request.
                            getTwoClassData(typeInfo.getBcId());
                        }
                    }
                    // The whole grid is redrawn because its size changed.
                    commodityTypeAdapter.notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_filter_v13;
        }

        void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }
    /**
     * Same selection model as CommodityTypeAdapter, for the second-level grid. It has no tag: taps
     * always update twoClassTitleView, refill from twoClassList and send no requests.
     */
    private class TwoClassAdapter extends EasyAdapter {
        private List<CommodityType> mDataList = new ArrayList<>();
        private String selectedId;
        private int selectedPosition = -1;
        private TwoClassAdapter commodityTypeAdapter;

        TwoClassAdapter(Context mContext) {
            super(mContext);
            commodityTypeAdapter = this;
        }

        TwoClassAdapter(Context mContext, String tagName, List<CommodityType> dataList) {
            super(mContext);
            setData(dataList);
            commodityTypeAdapter = this;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void setSelectedId(String selectedId) {
            this.selectedId = selectedId;
        }

        void clearData() {
            this.mDataList.clear();
        }

        /**
         * Same rule as the other adapter: it appends, adding only the first item matching a
         * non-empty selectedId, or the whole list when selectedId is empty.
         */
        public void setData(List<CommodityType> dataList) {
            if (!selectedId.equals("")) {
                for (CommodityType classData : dataList) {
                    if (classData.getBcId().equals(selectedId)) {
                        mDataList.add(classData);
                        break;
                    }
                }
            } else {
                this.mDataList.addAll(dataList);
            }
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            CommodityType typeInfo = mDataList.get(position);
            holder.getTextView(R.id.type_name).setText(mDataList.get(position).getName());
            // An item is highlighted when a selection exists or when its id equals selectedId,
            // which after a choice is the only item left.
            if (selectedPosition == -1 && !mDataList.get(position).getBcId().equals(selectedId)) {
                holder.getTextView(R.id.type_name).setTextColor(getResources().getColor(R.color.text_title));
                holder.getTextView(R.id.type_name).setBackground(getResources().getDrawable(R.drawable.shape_bg_f2f2f2_corner_4dp));
            } else {
                holder.getTextView(R.id.type_name).setTextColor(getResources().getColor(R.color.common_main));
                holder.getTextView(R.id.type_name).setBackground(getResources().getDrawable(R.drawable.bg_sale_type_selected));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tmpView = twoClassTitleView;
                    // A tap on a selected grid undoes the choice and restores all of twoClassList;
                    // a tap with nothing selected keeps only the tapped item.
                    if (selectedPosition != -1) {
                        tmpView.setText("全部");
                        tmpView.setTextColor(getResources().getColor(R.color.color_888888));
                        selectedPosition = -1;
                        selectedId = "";
                        commodityTypeAdapter.clearData();
                        commodityTypeAdapter.setData(twoClassList);
                    } else {
                        selectedPosition = holder.getAdapterPosition();
                        selectedId = mDataList.get(holder.getAdapterPosition()).getBcId();
                        tmpView.setTextColor(getResources().getColor(R.color.common_main));
                        tmpView.setText(mDataList.get(holder.getAdapterPosition()).getName());
                        // Removing from the end keeps lower indexes stable, so only the item at
                        // selectedPosition survives, e.g. 3 items with 0 chosen leaves just that
                        // one.
                        for (int i = mDataList.size() - 1; i >= 0; i--) {
                            if (i != selectedPosition) {
                                mDataList.remove(i);
                            }
                        }
                    }
                    commodityTypeAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_filter_v13;
        }
    }
    /**
     * onFilter receives an empty string for each group with nothing chosen. onReset is called when
     * reset is tapped, while the panel stays open.
     */
    public interface FilterListener {
        void onFilter(String brandId, String oneClassId, String twoClassId);

        void onReset();
    }
}
