/*
 * Shows the shop's income records as a paged list, ten per page, from a server report request,
 * through an anonymous adapter that reads shopIncomeList directly. refresh resets pageNo to 0 and
 * every request increments it first, so the first request asks for page 1. A swipe sets isRefresh
 * so the success handler clears the list before adding the new page; load-more clears the flag so
 * pages append. onCreate must run init before findViews, because findViews attaches the adapter
 * and starts the first load at once.
 */
package com.bravivan.yicloudstore.main;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.main.model.ShopIncome;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;

import java.util.ArrayList;
import java.util.List;

public class IncomeReportFragment extends BaseNotifyFragment implements PageLoadView {
    /**
     * Built in init; its item count and bindings read shopIncomeList live, so every change to that
     * list must be followed by notifyDataSetChanged.
     */
    private RecyclerView.Adapter adapter;
    private RefreshableRecyclerView recyclerView;
    private List<ShopIncome> shopIncomeList;
    /**
     * Last page requested; 0 means none yet, since showIncomeStatement increments before sending,
     * so the first request carries pageNo 1.
     */
    private int pageNo = 0;
    /**
     * Read by onSuccess to decide whether to drop the rows already shown; set by the swipe
     * listener (true) and the load-more listener (false).
     */
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        setEmptyLayoutId(R.layout.fragment_income_report_empty);
        // init must come first: findViews sets this adapter on the list and calls refresh, which
        // both need the adapter and list created here.
        init();
        findViews();
    }

    private void init() {
        shopIncomeList = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_shop_income;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // position indexes the shared list directly, so the list must not change without a
                // notify between binds.
                ShopIncome shopIncome = shopIncomeList.get(position);
                String bhStr = "订单编号：" + shopIncome.getNumber();
                holder.getTextView(R.id.income_bh).setText(bhStr);
                String jeStr = "订单金额：" + Utils.getMoneyString(shopIncome.getTotalAmount()) + "元";
                holder.getTextView(R.id.income_je).setText(jeStr);
                String srStr = "+" + Utils.getMoneyString(shopIncome.getProfit());
                holder.getTextView(R.id.income_sr).setText(srStr);
                String rqStr = DateUtils.getDateString(shopIncome.getDeliveryTime());
                holder.getTextView(R.id.income_rq).setText(rqStr);
            }

            @Override
            public int getItemCount() {
                return shopIncomeList.size();
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = findViewById(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setAdapter(adapter);
        registerViews();
        refresh();
    }

    @Override
    protected void registerViews() {
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                getNextPage();
            }
        });
    }

    private void showIncomeStatement() {
        // Incrementing before the request is what turns refresh's reset to 0 into a request for
        // page 1, and each load-more into the following page.
        pageNo++;
        request(RequestBuilder.get().url("https://api.shopserver.example/report/findIncomeStatement").addParameter("userId", AppUser.getUser().getId() + "")
                .addParameter("pageNo", pageNo + "").addParameter("pageSize", "10"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // On failure, load-more is switched off and the empty layout is shown, whether or
                // not earlier pages are listed.
                recyclerView.setCanLoadMore(false);
                loadingEmpty("");
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    // Clearing waits for the response, so during a swipe refresh the old rows stay
                    // visible until the new page replaces them.
                    if (isRefresh) {
                        shopIncomeList.clear();
                    }
                    PageData data = result.convertDataToObject(PageData.class);
                    List<ShopIncome> tempList = data.convertData(ShopIncome.class);
                    shopIncomeList.addAll(tempList);
                    // The check is on the whole list, not the new page: an empty later page after
                    // 10 earlier rows still notifies and keeps the rows.
                    if (!shopIncomeList.isEmpty()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingEmpty("");
                    }
                    // 10 matches the pageSize parameter: a page of 7 rows means the end was
                    // reached; exactly 10 leaves load-more on, even if the next page comes back
                    // empty.
                    if (tempList.size() < 10) {
                        recyclerView.setCanLoadMore(false);
                    } else {
                        recyclerView.setCanLoadMore(true);
                    }
                } else {
                    recyclerView.setCanLoadMore(false);
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void refresh() {
        pageNo = 0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        showIncomeStatement();
    }

    @Override
    public void startLoading() {
        // pageNo is already incremented when onStart runs, so 1 means a first-page load: only then
        // the refresh spinner shows and the empty view is hidden.
        if (pageNo == 1) {
            recyclerView.setCanLoadMore(false);
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            getEmptyView().setVisibility(View.GONE);
        }
    }

    @Override
    public void finishLoading() {
        // Runs on both success and failure before the list or load-more state is touched.
        recyclerView.complete();
    }
}
