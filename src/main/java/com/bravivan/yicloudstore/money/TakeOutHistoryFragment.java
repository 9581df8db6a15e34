/*
 * Shows the withdrawal history as a paged list of 20 records per request, with pull-to-refresh and
 * load-more. refresh resets pageNo to 0 and getNextPage increments it before each request, so the
 * first request always asks for page 1. isRefresh, set by the swipe and load-more listeners,
 * decides whether a successful response replaces or extends histories. The response's next-page
 * flag turns load-more on or off.
 */
package com.bravivan.yicloudstore.money;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.money.entity.PageData;
import com.bravivan.yicloudstore.money.entity.TakeoutHistory;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.view.ColorDivider;

import java.util.ArrayList;
import java.util.List;

// 提现记录
public class TakeOutHistoryFragment extends BaseNotifyFragment implements PageLoadView {
    private EasyAdapter adapter;
    private RefreshableRecyclerView recyclerView;

    /**
     * Backing list for the adapter; load-more appends rows, and rows are cleared only when a swipe
     * refresh succeeds.
     */
    private List<TakeoutHistory> histories;

    /**
     * Page number of the most recent request; 0 means none yet, and startLoading treats 1 as the
     * first page.
     */
    private int pageNo = 0;
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before findViews, which attaches it to the recycler view.
        initAdapter();

        setContentView(R.layout.fragment_refreshable_recycler_view);
        findViews();
    }

    private void initAdapter() {
        histories = new ArrayList<>();

        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                TakeoutHistory history = histories.get(position);

                holder.getTextView(R.id.take_out_bank).setText(history.getUserbank());
                holder.getTextView(R.id.take_out_account).setText(history.getWithdrawType() + "(T+" + history.getNumOfDays() + ")");
                holder.getTextView(R.id.take_out_date).setText(history.getDatatime());
                holder.getTextView(R.id.take_out_amount).setText(Utils.getRMBMoneyString(history.getAmount()));

                String state = history.getState();
                holder.getTextView(R.id.take_out_state).setText(state);
                // Failed and in-progress records both show the description row, each with its own
                // state color; any other state hides that row. Because views are recycled, each
                // branch sets both color and visibility so an earlier row's styling does not carry
                // over.
                if ("处理失败".equals(state)) {
                    holder.getTextView(R.id.take_out_state).setTextColor(Color.parseColor("#ff3f3f"));
                    holder.getView(R.id.take_out_failed).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.take_out_failed_reason).setText(history.getDescription());
                } else if ("处理中".equals(state)) {
                    holder.getTextView(R.id.take_out_state).setTextColor(Color.parseColor("#2bc5bf"));
                    holder.getView(R.id.take_out_failed).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.take_out_failed_reason).setText(history.getDescription());
                } else {
                    holder.getTextView(R.id.take_out_state).setTextColor(Color.parseColor("#43c959"));
                    holder.getView(R.id.take_out_failed).setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                return histories.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_take_out_history;
            }
        };

    }

    @Override
    protected void findViews() {
        recyclerView = findViewById(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(Color.parseColor("#ffffff"), 2));
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the load as a refresh so the success handler clears the old rows before
                // adding page 1.
                isRefresh = true;
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends, so the existing rows are kept.
                isRefresh = false;
                getNextPage();
            }
        });

        recyclerView.getRecyclerView().setAdapter(adapter);

        // The first load runs with isRefresh false; histories is still empty then, so nothing
        // needs clearing.
        refresh();
    }

    @Override
    public void refresh() {
        pageNo = 0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request, so after refresh the request carries pageindex 1 and
        // each load-more asks for the page after the last one requested.
        pageNo++;
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.example/user/account/depositlist")
                .useCookie("https://pay.example")
                .addParameter("pageindex", String.valueOf(pageNo))
                .addParameter("pagecount", "20")
                .addParameter("accountType", "云店提现");

        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // A failed load turns load-more off until a later successful response with a next
                // page turns it back on.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(QDZResponse result) {
                finishLoading();
                if (result.isSuccess()) {
                    // Clearing happens only after a successful response, so a failed refresh keeps
                    // the old rows on screen.
                    if (isRefresh) histories.clear();
                    PageData data = result.convert(PageData.class);
                    histories.addAll(data.convertList(TakeoutHistory.class));
                    // An empty result with no earlier rows shows the empty-state message instead
                    // of notifying the adapter.
                    if (!histories.isEmpty()) adapter.notifyDataSetChanged();
                    else loadingEmpty("暂无数据");
                    if (!data.isHasNextPage()) recyclerView.setCanLoadMore(false);
                    else recyclerView.setCanLoadMore(true);
                } else {
                    ToastUtil.show(result.getMsg());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner and turns load-more off while it runs.
        if (pageNo == 1) {
            recyclerView.setCanLoadMore(false);
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called first in both onFail and onSuccess, so it runs after every request.
        recyclerView.complete();
    }
}
