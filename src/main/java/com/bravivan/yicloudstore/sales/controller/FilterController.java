/*
 * Drives a drop-down panel that lists commodity types fetched for one first-level class and
 * reports which row the user picks. setFilter(position, classId, selectId) toggles the panel:
 * closing only hides it, while opening records the page position and the current selection,
 * empties the list and requests types for classId. A successful answer refills the shared filters
 * list behind the adapter, and its rows highlight the current selection. Tapping a row with a
 * different id hands currentPosition and that id to the Filter set through setFilter(Filter); any
 * row tap, and the back button, hide the panel.
 */
package com.bravivan.yicloudstore.sales.controller;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.HolderGetter;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.SaleMainFragment;
import com.bravivan.yicloudstore.sales.model.CommodityType;
import com.bravivan.yicloudstore.tools.DividerItem;

import java.util.ArrayList;
import java.util.List;

public class FilterController implements View.OnClickListener {

    /**
     * Root of the panel whose visibility setFilter, onClick, setVisibility and every row tap
     * change.
     */
    private View view;
    private HolderGetter<SaleMainFragment> holderGetter;
    private EasyAdapter adapter;
    /**
     * Rows shown by the adapter; it is emptied on each open and refilled only in onSuccess, so it
     * stays empty if the request fails.
     */
    private List<CommodityType> filters = new ArrayList<>();

    /**
     * Holds the selectId of the latest open, not the class that was queried; rows compare their id
     * string against it to choose the highlight and to decide whether a tap is a change.
     */
    private String classId;
    private Filter filter;
    /**
     * Page position given to the latest open; it is passed back to the Filter and used to drop
     * answers meant for an earlier open.
     */
    private int currentPosition;
    private RecyclerView filterRecycler;

    public FilterController(View view, HolderGetter<SaleMainFragment> holderGetter) {
        this.view = view;
        this.holderGetter = holderGetter;
        view.findViewById(R.id.filter_back).setOnClickListener(this);
        filterRecycler = view.findViewById(R.id.filter_rey);
        filterRecycler.setLayoutManager(new LinearLayoutManager(holderGetter.getHolder().getContext(), LinearLayoutManager.VERTICAL, false));
        // The 12 dp value is converted to pixels for the current screen before it reaches the
        // divider.
        filterRecycler.addItemDecoration(new DividerItem(holderGetter.getHolder().getActivity(), 1, R.drawable.divider_shape, ScreenUtil.dip2px(12), true));
        initialAdapter();
    }

    private void initialAdapter() {
        adapter = new EasyAdapter(holderGetter.getHolder().getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                // Each row's item view is itself the TextView inflated from item_filter.
                TextView tv = (TextView) holder.itemView;
                // With no selection, row 0, which holds the fixed entry added first on success,
                // takes the main colour; for example, a selectId of "" highlights row 0 only.
                if (TextUtils.isEmpty(classId) && position == 0) {
                    tv.setTextColor(holderGetter.getHolder().getResources().getColor(R.color.common_main));
                } else if (classId.equals(filters.get(position).getBcId() + "")) {
                    tv.setTextColor(holderGetter.getHolder().getResources().getColor(R.color.common_main));
                } else {
                    tv.setTextColor(holderGetter.getHolder().getResources().getColor(R.color.color_333333));
                }
                tv.setText(filters.get(position).getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time picks the tapped row; picking the id
                        // that is already selected sends no callback, but the panel still closes.
                        if (!classId.equals(filters.get(position).getBcId() + "")) {
                            filter.filter(currentPosition, filters.get(position).getBcId() + "");
                        }
                        view.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return filters.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_filter;
            }
        };
        filterRecycler.setAdapter(adapter);
    }

    public void setFilter(final int position, final String classId, final String selectId) {
        // Calling this while the panel is open only closes it, and the other arguments are
        // ignored.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            currentPosition = position;
            this.classId = selectId;
            // Clearing and redrawing at once keeps rows from an earlier class from showing while
            // the request runs.
            filters.clear();
            adapter.notifyDataSetChanged();

            // The first-level class id is sent as the oneclassId query parameter.
            holderGetter.getHolder().request(RequestBuilder.get().url("https://store.example/commodity/findcommoditybyoneclass").addParameter("oneclassId", classId), new RequestListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFail(Throwable e) {

                }

                @Override
                public void onSuccess(Response result) {
                    // Only the answer for the page the panel is open for fills the list, and it
                    // replaces what an earlier open's answer put there.
                    if (result.isSuccess() && position == currentPosition) {
                        filters.clear();
                        // A fixed first entry sits at position 0 ahead of the server's types,
                        // which matches the no-selection highlight in onBindViewHolder.
                        filters.add(new CommodityType("所有", "", 2));
                        filters.addAll(result.convertDataToList(CommodityType.class));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, in the constructor.
        switch (v.getId()) {
            case R.id.filter_back:
                view.setVisibility(View.GONE);
                break;
        }
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Receives the page position of the open panel and the id string of the newly picked row.
     */
    public interface Filter {
        void filter(int position, String classId);
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

}
