/*
 * Shows a ranked list of the current user's goods sales in a pull-to-refresh list. Creation sets
 * the layout, finds the list view, attaches a divider and adapter, wires the swipe listener and
 * then calls refresh, which resets pageNo to 1 and fetches through getNextPage. The request sends
 * userId, pageNo and a page size of 10. On success the adapter's rows are cleared and refilled
 * from the response, and an empty result switches to the empty layout. Scroll loading is turned
 * off, so the list is filled only through refresh.
 */
package com.bravivan.yicloudstore.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.main.model.ShopSales;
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

public class ShopSalesReportFragment extends BaseNotifyFragment implements PageLoadView {

    RefreshableRecyclerView refreshView;
    RecyclerView recyclerView;
    SalesReportAdapter adapter;

    List<ShopSales> salesList;
    /**
     * Page number sent with the request; refresh resets it to 1, and startLoading shows the swipe
     * spinner only while it is 1.
     */
    int pageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        // Layout that loadingEmpty swaps in when a fetch returns no rows.
        setEmptyLayoutId(R.layout.fragment_shop_sales_report_empty);
        findViews();
        initViews();
    }

    @Override
    protected void findViews() {
        refreshView = findView(R.id.refreshable_recycler_view);
        recyclerView = refreshView.getRecyclerView();
    }

    @Override
    protected void initViews() {
        salesList = new ArrayList<>();
        adapter = new SalesReportAdapter(getContext());
        // Divider of colour #f1f1f1, as thick as dimension y1, drawn between rows.
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), getResources().getDimensionPixelSize(R.dimen.y1)));
        recyclerView.setAdapter(adapter);
        registerViews();
        // The first load starts here, so the adapter and swipe listener must already be in place.
        refresh();
    }

    @Override
    protected void registerViews() {
        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Loading more on scroll is disabled; swipe-to-refresh is the only way to reload.
        refreshView.setCanLoadMore(false);
    }

    /**
     * Builds a GET with the user id, current page and page size 10; the listener drives the
     * spinner and replaces the adapter contents.
     */
    private void getShopSales(){
        request(
                RequestBuilder.get()
                        .url("https://store.example/report/findCommoditySales")
                        .addParameter("userId", AppUser.getUser().getId())
                        .addParameter("pageNo", pageNo + "")
                        .addParameter("pageSize", "10"),

                new RequestListener() {

                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        finishLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        finishLoading();
                        if (result.isSuccess()) {
                            // Clearing before setData matters because setData appends; without it
                            // each refresh would add a second copy of the rows.
                            adapter.clearData();
                            List<ShopSales> tempList = result.convertDataToList(ShopSales.class);
                            adapter.setData(tempList);
                            adapter.notifyDataSetChanged();
                            // An empty page swaps in the empty layout set in onCreate; the adapter
                            // has already been notified, so old rows are gone too.
                            if (tempList.isEmpty()) {
                                loadingEmpty("");
                            }
                        } else {
                            // When the server reports failure, the previous rows stay and only its
                            // message is shown.
                            ToastUtil.show(result.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    public void refresh() {
        // Resets paging and the refresh view's state before reloading from page one.
        pageNo = 1;
        salesList.clear();
        refreshView.clear();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        getShopSales();
    }

    @Override
    public void startLoading() {
        // The spinner is pulled down only for the first page, so a later page would load without
        // the refresh indicator.
        if (pageNo == 1) {
            refreshView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Runs on both success and failure, so the refresh indicator is released either way.
        refreshView.complete();
    }

    /**
     * Keeps its own row list; rank is derived from position, so the displayed ranking follows the
     * order the server returns.
     */
    class SalesReportAdapter extends EasyAdapter {

        List<ShopSales> mList;

        SalesReportAdapter(Context mContext) {
            super(mContext);
            this.mList = new ArrayList<ShopSales>();
        }

        /**
         * Appends to the current rows rather than replacing them; call clearData first to replace.
         */
        public void setData(List<ShopSales> mList) {
            this.mList.addAll(mList);
        }

        public void clearData() {
            this.mList.clear();
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_shop_sales_report;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {

            final ShopSales shopSales = mList.get(position);
            LinearLayout linearLayout = holder.getView(R.id.bg_view);
            // Copies the current layout params so each row's margin can be set without sharing one
            // params object across rows.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(linearLayout.getLayoutParams());

            // Rank is one-based: position 0 shows as rank 1.
            int rank = position + 1;

            // Recycled holders keep the previous row's look, so each case sets the icon visibility
            // and both text colours again.
            switch (rank) {
                case 1:
                    holder.getTextView(R.id.rank_view).setTextColor(getResources().getColor(R.color.common_main));
                    holder.getTextView(R.id.sales_num_view).setTextColor(getResources().getColor(R.color.common_main));
                    holder.getView(R.id.first_icon).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.getView(R.id.first_icon).setVisibility(View.GONE);
                    holder.getTextView(R.id.rank_view).setTextColor(getResources().getColor(R.color.rank_second));
                    holder.getTextView(R.id.sales_num_view).setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case 3:
                    holder.getView(R.id.first_icon).setVisibility(View.GONE);
                    holder.getTextView(R.id.rank_view).setTextColor(getResources().getColor(R.color.rank_third));
                    holder.getTextView(R.id.sales_num_view).setTextColor(getResources().getColor(R.color.text_title));
                    // Third place gets a bottom gap of dimension y10, setting the top three apart
                    // from the rest.
                    lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.y10));
                    break;
                default:
                    holder.getView(R.id.first_icon).setVisibility(View.GONE);
                    holder.getTextView(R.id.rank_view).setTextColor(getResources().getColor(R.color.item_index));
                    holder.getTextView(R.id.sales_num_view).setTextColor(getResources().getColor(R.color.text_title));
                    lp.setMargins(0, 0, 0, 0);
                    break;
            }
            linearLayout.setLayoutParams(lp);

            // getImageList always returns at least one entry, so get(0) does not go out of range
            // even when no image is set.
            ImageLoadUtils.loadImage(getContext(), shopSales.getImageList().get(0), holder.getImageView(R.id.goods_img));
            holder.getTextView(R.id.rank_view).setText(Utils.compWithZore(rank, 2));
            holder.getTextView(R.id.goods_title_view).setText(shopSales.getName());
            holder.getTextView(R.id.goods_money_view).setText(Utils.getRMBMoneyString(shopSales.getAmount()));
            holder.getTextView(R.id.sales_num_view).setText(shopSales.getSalesNum() + "");

            // Tapping the picture opens the goods detail for this row's spuId, passed as a string.
            holder.getImageView(R.id.goods_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsDetailFragment.showGoodsDetail(getContext(), shopSales.getSpuId() + "");
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
