/*
 * Shows a store's distribution dashboard: the count of sub-stores, the count of distribution
 * orders, the default commission ratio, and a paged, searchable list of sub-store keepers with
 * their commission. onCreate sets the layout, builds the adapter over commissionMiniKeepers, then
 * findViews binds the views, registers listeners and starts three requests. Paging state is shared
 * through pageNo, searchValue, isRefresh and isSearch. refresh zeroes pageNo and getNextPage
 * increments it, and the two flags decide whether a successful page replaces the list or extends
 * it. Returning from the commission settings screen with the expected codes reloads the ratio.
 */
package com.bravivan.yicloudstore.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.distributor.order.DistributionOrderFragment;
import com.bravivan.yicloudstore.main.model.CommissionMiniKeeper;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.share.ShareDialog;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.ColorDivider;

import java.util.ArrayList;
import java.util.List;

public class CommissionFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    /**
     * Reads commissionMiniKeepers directly, so every change to that list must be followed by
     * notifyDataSetChanged, as getNextPage does.
     */
    private RecyclerView.Adapter adapter;

    private List<CommissionMiniKeeper> commissionMiniKeepers;

    private TextView commissionStoreTextView;

    private EditText searchEditText;

    private RefreshableRecyclerView recyclerView;

    /**
     * Last page requested. 0 means no page has been requested yet, so the first request after
     * refresh sends pageNo 1.
     */
    private int pageNo = 0;
    /**
     * Name filter for the list. While it is empty, no name parameter is sent; once a search sets
     * it, every later refresh and load-more keeps using it.
     */
    private String searchValue = "";
    /**
     * Read in getNextPage's onSuccess: when this or isSearch is true, the existing rows are
     * cleared before the new page is added.
     */
    private boolean isRefresh = false;
    private boolean isSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_distribution_management);
        // Must run before findViews, which attaches this adapter to the recycler view.
        init();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only when the screen started from onClick with request code 18 returns result code 19 is
        // the default ratio requested again.
        if (18 == requestCode && 19 == resultCode) {
            findStoreDefaultRebate();
        }
    }

    private void init() {
        commissionMiniKeepers = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_shop_assistant;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // position stays within the list because getItemCount reports its size.
                CommissionMiniKeeper commissionMiniKeeper = commissionMiniKeepers.get(position);

                String head = commissionMiniKeeper.getHead();
                ImageLoadUtils.loadCircleImage(getContext(), head, holder.getImageView(R.id.assistant_image));

                String realName = commissionMiniKeeper.getRealName();
                holder.getTextView(R.id.assistant_name).setText(realName);

                // Java string concatenation turns a null phone into the text "Tel:null" rather
                // than failing.
                String phone = "Tel:" + commissionMiniKeeper.getPhone();
                holder.getTextView(R.id.assistant_phone).setText(phone);

                double orderIncomeDouble = commissionMiniKeeper.getCommission();
                // The commission is formatted through Utils.getRMBMoneyString, while the store
                // ratio uses getMoneyString.
                String orderIncomeStr = Utils.getRMBMoneyString(orderIncomeDouble);
                holder.getTextView(R.id.assistant_order_income).setText(orderIncomeStr);

                String order = "共成单"+commissionMiniKeeper.getOrderCount()+"单";
                holder.getTextView(R.id.assistant_order_count).setText(order);
            }

            @Override
            public int getItemCount() {
                return commissionMiniKeepers.size();
            }
        };
    }

    @Override
    protected void findViews() {
        commissionStoreTextView = findViewById(R.id.commission_store);

        searchEditText = findViewById(R.id.assistant_search);
        recyclerView = findViewById(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setAdapter(adapter);
        // Draws a 1-unit light grey divider between keeper rows.
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), 1));

        // Listeners are registered before the first page request, so a pull or load-more during
        // that load is already handled.
        registerViews();
        getSubStoreAndOrder();
        findStoreDefaultRebate();
        refresh();
    }

    @Override
    protected void registerViews() {
        findViewById(R.id.commission_set_layout).setOnClickListener(this);
        findViewById(R.id.distribution_order_layout).setOnClickListener(this);

        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the reload as a refresh so page 1 replaces the rows. isSearch is left as
                // it was.
                isRefresh = true;
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                // Clearing both flags makes the next page append. For example, after a search has
                // shown page 1, page 2 must not wipe it.
                isSearch = false;
                getNextPage();
            }
        });

        findViewById(R.id.iv_yq_hy).setOnClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning true consumes the search key. Other actions return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeInputMethod(getContext(), searchEditText);
                    // An empty submit keeps the name filter of the list shown, so later refreshes
                    // and pages go on with it.
                    String value = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtil.show("请输入搜索内容");
                    } else {
                        // Setting isSearch makes the first filtered page replace the unfiltered
                        // rows.
                        searchValue = value;
                        isSearch = true;
                        refresh();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commission_set_layout:
                // Request code 18 is the one onActivityResult checks before reloading the ratio.
                JumpUtil.jumpForResult(this, CommissionSetFragment.class.getName(), "佣金设置", 18);
                break;
            case R.id.distribution_order_layout:
                JumpUtil.jump(getContext(), DistributionOrderFragment.class.getName(), "分销订单");
                break;
            case R.id.iv_yq_hy:
                // Shares for the current user's store id.
                ShareDialog.shareDistribution(getFragmentManager(), AppUser.getUser().getStoreId());
                break;
        }
    }

    /**
     * 获取分销订单数和助理数
     */
    private void getSubStoreAndOrder() {
        // A GET with the store id. The success data is an object whose integer fields
        // ministorecount and subordercount fill the two totals.
        RequestBuilder requestBuilder = RequestBuilder.get()
                .url("https://store-api.example/miniStore/getSubStoreAndOrder")
                .addParameter("storeId", AppUser.getUser().getStoreId());
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    TextView keeperTotal = findViewById(R.id.commission_keeper_total);
                    String miniStoreCountStr = "" + result.getData().getAsJsonObject().get("ministorecount").getAsInt();
                    keeperTotal.setText(miniStoreCountStr);

                    TextView orderTotal = findViewById(R.id.distribution_order_total);
                    String subOrderCountStr = "" + result.getData().getAsJsonObject().get("subordercount").getAsInt();
                    orderTotal.setText(subOrderCountStr);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 获取店铺默认佣金比例
     */
    private void findStoreDefaultRebate() {
        // A POST with the store id. The success data's ratioNumber is formatted with
        // Utils.getMoneyString into the store commission text.
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://store-api.example/rebate/findStoreDefaultRebate")
                .addParameter("storeId", AppUser.getUser().getStoreId());
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    double ratioNumberDouble = result.getData().getAsJsonObject().get("ratioNumber").getAsDouble();
                    String ratioNumberStr = Utils.getMoneyString(ratioNumberDouble);
                    commissionStoreTextView.setText(ratioNumberStr);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Reset to 0 because getNextPage increments before sending, giving page 1. startLoading
        // also relies on seeing exactly 1 here.
        pageNo = 0;

        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request is sent. A failed request therefore still leaves pageNo
        // advanced, but load-more is switched off in that case.
        pageNo++;
        RequestBuilder builder = RequestBuilder.post().url("https://store-api.example/miniStore/findMiniStoreByParentId");
        // Adds the filter only when a search has set a non-empty value.
        if (!TextUtils.isEmpty(searchValue)) {
            builder.addParameter("name", searchValue);
        }
        builder.addParameter("storeId", AppUser.getUser().getStoreId())
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "10");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // Stops load-more after a network failure. Pull-to-refresh still starts again from
                // page 1.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    // The list is cleared only on success, so a failed refresh or search leaves
                    // the old rows visible.
                    if (isRefresh || isSearch) {
                        commissionMiniKeepers.clear();
                    }

                    PageData data = result.convertDataToObject(PageData.class);
                    List<CommissionMiniKeeper> tempList = data.convertData(CommissionMiniKeeper.class);
                    commissionMiniKeepers.addAll(tempList);

                    adapter.notifyDataSetChanged();

                    // A full page may mean more rows exist. With 23 keepers, pages return 10, 10
                    // and 3, and the third disables load-more. With exactly 20, page 3 comes back
                    // empty and disables it.
                    if (tempList.size() < 10) {
                        recyclerView.setCanLoadMore(false);
                    } else {
                        recyclerView.setCanLoadMore(true);
                    }
                } else {
                    // A server-reported failure also ends paging, and its message is shown.
                    recyclerView.setCanLoadMore(false);
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner and blocks load-more while it runs. Later
        // pages skip both steps.
        if (pageNo == 1) {
            recyclerView.setCanLoadMore(false);
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }


    @Override
    public void finishLoading() {
        // Called on both success and failure, before the list is updated.
        recyclerView.complete();
    }
}
