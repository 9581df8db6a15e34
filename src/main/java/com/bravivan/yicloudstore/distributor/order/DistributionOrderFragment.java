/*
 * Shows a store's distribution orders: a header with the total count and commission, a search box,
 * and a paged list of orders with the commission on each row. refresh runs on creation, on
 * pull-to-refresh and on every search, and reloads both the header and page 1. Load-more fetches
 * the following pages with the same search text. The isRefresh and isSearch flags tell the list
 * callback whether a new page replaces the rows or is appended, and a placeholder image takes the
 * list's place when no rows are loaded.
 */
package com.bravivan.yicloudstore.distributor.order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.distributor.order.entity.DistributionHeader;
import com.bravivan.yicloudstore.distributor.order.entity.DistributionModel;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.ColorDivider;

import java.util.ArrayList;
import java.util.List;

/*************************************************
 ** 分销订单页面
 *************************************************/
public class DistributionOrderFragment extends BaseNotifyFragment implements PageLoadView {

    private TextView mDistributeCount;
    private TextView mDistributeCommission;
    private EditText mDistributeSearch;
    private RefreshableRecyclerView recyclerView;
    private OrderAdapter orderAdapter;
    private List<DistributionModel> distributionModelList;
    private ImageView ivDistributeOrder;
    /**
     * The trigger sets isRefresh and isSearch, and onSuccess reads them. Load-more clears both so
     * its page is appended.
     */
    private boolean isRefresh = false;
    private boolean isSearch = false;
    private int pageNo = 0;
    /**
     * Sent with every list request, so a search term stays in effect for later load-more and
     * pull-to-refresh until another search replaces it.
     */
    private String search = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialWidget();
        setContentView(R.layout.fragment_distributon_order);
        findViews();
        // Loads the header and the first page as soon as the views exist. Neither flag is set
        // here, which does no harm because the list is still empty.
        refresh();
    }

    private void initialWidget() {
        distributionModelList = new ArrayList<>();
        orderAdapter = new OrderAdapter(getContext());
    }

    @Override
    protected void findViews() {
        mDistributeCount = findView(R.id.distribute_count);
        mDistributeCommission = findView(R.id.distribute_commission);
        mDistributeSearch = findView(R.id.distribute_search);
        recyclerView = findView(R.id.refreshable_recycler_view);
        ivDistributeOrder = findView(R.id.iv_distribute_order);


        mDistributeSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This local only tells the editor whether the action was handled. The field of
                // the same name is set through DistributionOrderFragment.this.
                boolean isSearch = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeInputMethod(getContext(), mDistributeSearch);
                    // An empty box is sent as an empty search term.
                    search = mDistributeSearch.getText().toString();
                    DistributionOrderFragment.this.isSearch = true;
                    refresh();
                    isSearch = true;
                }
                return isSearch;
            }
        });

        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                isSearch = false;
                getNextPage();
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isSearch is left as it was, since isRefresh alone is enough to make onSuccess
                // replace the rows.
                isRefresh = true;
                refresh();
            }
        });
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.getRecyclerView().setAdapter(orderAdapter);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), 1));
    }

    @Override
    public void refresh() {
        // The header request does not depend on paging and runs again on every refresh, searches
        // included.
        getDistribution();
        // Resets to 0 because getNextPage increments first, so the request asks for page 1.
        pageNo = 0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        getDistributionList();
    }

    @Override
    public void startLoading() {
        // Page 1 shows the refresh spinner and blocks load-more until its response arrives. Later
        // pages do not.
        if (pageNo == 1) {
            recyclerView.setCanLoadMore(false);
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }


    /**
     * Fetches the header totals for the current user's store. It has no loading UI, and a failure
     * leaves the previous values in place.
     */
    private void getDistribution() {
        request(RequestBuilder.get()
                .url("https://shop-api.example/distributionorder/findAllCountAndCommission")
                .addParameter("storeId", AppUser.getUser().getStoreId()), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    DistributionHeader header = result.convertDataToObject(DistributionHeader.class);
                    // Concatenating with "" turns the numbers into text for setText.
                    String countStr = "" + header.getCount();
                    mDistributeCount.setText(countStr);
                    String commissionStr = "" + header.getCommission();
                    mDistributeCommission.setText(commissionStr);

                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }


    private void getDistributionList() {
        // pageNo and search are read when the request is built, so it uses the values set just
        // before this call.
        request(RequestBuilder.get()
                .url("https://shop-api.example/distributionorder/storelist")
                .addParameter("pageNo",pageNo+"")
                .addParameter("pageSize","10")
                .addParameter("sort","")
                .addParameter("search",search)
                .addParameter("storeId", AppUser.getUser().getStoreId()), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // The failed page is asked for again by the next load-more.
                pageNo--;
                // The placeholder image is shown only when no rows are loaded.
                if (distributionModelList.isEmpty()) {
                    ivDistributeOrder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    // Either flag marks a first page from a refresh or a search, so the old rows
                    // are dropped. A load-more page has both flags cleared and is appended.
                    if (isRefresh || isSearch) {
                        distributionModelList.clear();
                    }
                    PageData data = result.convertDataToObject(PageData.class);
                    List<DistributionModel> orders = data.convertData(DistributionModel.class);
                    distributionModelList.addAll(orders);
                    // After each successful response exactly one of the list and the placeholder
                    // image is visible.
                    if (distributionModelList.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        ivDistributeOrder.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        ivDistributeOrder.setVisibility(View.GONE);
                    }
                    // A page with fewer rows than the requested pageSize of 10 ends paging. A full
                    // page of 10 keeps load-more on.
                    if (orders.size() < 10) {
                        recyclerView.setCanLoadMore(false);
                    } else {
                        recyclerView.setCanLoadMore(true);
                    }
                    orderAdapter.notifyDataSetChanged();
                } else {
                    // A server-side error keeps the current rows and turns off load-more.
                    ToastUtil.show(result.getMessage());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }


    /**
     * Binds distributionModelList, which the outer class fills. The outer code must call
     * notifyDataSetChanged after it changes that list.
     */
    public class OrderAdapter extends EasyAdapter {

        private OrderAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_distributor_order;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {

            final DistributionModel model = distributionModelList.get(position);
            String numberStr = "订单:"+model.getNumber();
            holder.getTextView(R.id.order_number).setText(numberStr);
            String head = model.getHead();
            // The shopkeeper avatar is loaded as a circular image.
            ImageLoadUtils.loadCircleImage(getContext(), head, holder.getImageView(R.id.order_shop_image));
            String shopkeeperName = "微店主:"+model.getShopkeeperName();
            holder.getTextView(R.id.order_shop_name).setText(shopkeeperName);
            holder.getTextView(R.id.order_commission).setText(Utils.getRMBMoneyString(model.getCommission()));
        }

        @Override
        public int getItemCount() {
            return distributionModelList.size();
        }
    }


}
