/*
 * Shows one category's goods as a paged two-column grid, fetched from the commodity endpoint ten
 * items at a time. The category comes from the fragment's arguments. setTwoType can narrow the
 * list by sub-class and brand, and doing so restarts it. onCreate builds the list and wires
 * pull-to-refresh to refresh and reaching the list end to getNextPage. The first load waits until
 * the page is both visible and has a view, which isFragmentVisible, rootView and isLoaded track
 * together. refresh resets pageNo and the shared commodities list, getNextPage appends each page
 * to that list, and GoodsAdapter draws its rows from it.
 */
package com.bravivan.yicloudstore.sales;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.model.Commodity;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class SalesListFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * 每一页展示多少条数据
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Number of the last page requested. refresh sets it to 0, so the first getNextPage asks for
     * page 1, and startLoading treats 1 as the first page.
     */
    private int pageNo;

    private GoodsAdapter goodsAdapter;
    /**
     * Every loaded item, in order. The request callbacks append to it and GoodsAdapter reads
     * positions from it, so both always see the same data.
     */
    private List<Commodity> commodities;

    /**
     * 商品结构体的内容的宽度
     */
    private int goodsItemWidth;

    /**
     * oneType travels in the fragment's arguments, so a page that Android restores keeps it.
     */
    public static SalesListFragment getInstance(String oneType) {
        SalesListFragment salesListFragment = new SalesListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("oneType", oneType);
        salesListFragment.setArguments(bundle);
        return salesListFragment;
    }

    private String oneType;
    /**
     * Sub-class and brand filters start as empty strings and are sent that way until setTwoType
     * changes them.
     */
    private String twoType = "";
    private String brandId = "";

    private RefreshableRecyclerView recyclerView;


    private void init() {
        oneType = getArguments().getString("oneType");
        commodities = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(getContext());

        initSize();
    }

    private void initSize() {
        int borderWidth = ScreenUtil.dip2px(1);
        int screenWidth = ScreenUtil.getScreenWidth();
        // Half the screen width after subtracting eight 1-dp borders. For example, a 1080 px
        // screen with dip2px(1) returning 3 gives (1080 - 12 - 12) / 2.0 = 528 px, the side of
        // each square goods image.
        goodsItemWidth = (int) ((screenWidth - 4 * borderWidth - 4 * borderWidth) / 2.0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init runs before registerViews, so the list and adapter already exist when the adapter
        // is attached to the grid.
        init();

        setContentView(R.layout.fragment_refreshable_recycler_view);
        setEmptyLayoutId(R.layout.fragment_sales_empty);
        findViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        super.findViews();

        recyclerView = findView(R.id.refreshable_recycler_view);
    }

    @Override
    protected void registerViews() {
        super.registerViews();

        // With two columns, even positions fall in the left column and odd positions in the right,
        // matching the layouts GoodsAdapter picks.
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.getRecyclerView().setAdapter(goodsAdapter);

        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
    }

    /**
     * The first visible hint that arrives after the view exists triggers the single initial load.
     * Once isLoaded is true, a visible hint only clears isFragmentVisible and does not reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hidden hint never lowers the flag here. A visible hint that arrives before the view
        // exists is therefore remembered until onCreateView acts on it.
        if (isVisibleToUser) isFragmentVisible = true;
        if (rootView != null) {
            if (!isLoaded && isFragmentVisible) {
                onFragmentVisibleChange(true);
                return;
            }
            if (isFragmentVisible) {
                onFragmentVisibleChange(false);
                isFragmentVisible = false;
            }
        }


    }

    private boolean isFragmentVisible;
    private View rootView;

    public boolean isLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null rootView is what tells setUserVisibleHint that the view exists. A visible
        // hint that came earlier triggers the first load here instead.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (isFragmentVisible && !isLoaded) {
            onFragmentVisibleChange(true);
        }

        return rootView;
    }

    /**
     * isLoaded is set before refresh so the load runs only once; later visibility changes do
     * nothing here.
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible && !isLoaded) {
            isLoaded = true;
            refresh();
        }
    }

    public void setTwoType(String twoType, String brandId) {
        // Nothing reloads when both values match the current ones, so a repeated call with the
        // same filters costs nothing. Both arguments must be non-null because equals is called on
        // them.
        if (!twoType.equals(this.twoType) || !brandId.equals(this.brandId)) {
            this.twoType = twoType;
            this.brandId = brandId;
            refresh();
        }
    }

    @Override
    public void refresh() {
        // Reset to 0 so the increment in getNextPage requests page 1. The list is cleared and the
        // adapter notified before the request, so old rows disappear at once.
        pageNo = 0;
        commodities.clear();
        goodsAdapter.notifyDataSetChanged();

        // Load-more stays off until the first page's result decides whether more pages exist.
        recyclerView.setCanLoadMore(false);
        recyclerView.clear();

        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Raised before sending so the request carries the new number; onFail steps it back.
        pageNo++;
        request(RequestBuilder.post()
                        .url("https://cloudstore.example/commodity/findcommodity")
                        .addParameter("oneclassId", oneType)
                        .addParameter("twoclassId", twoType)
                        .addParameter("brandId", brandId)
                        .addParameter("pageNo", "" + pageNo)
                        .addParameter("pageSize", "" + PAGE_SIZE),
                new RequestListener() {

                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable t) {
                        // A failed request shows the empty layout, whatever was already listed, and
                        // steps pageNo back so the next load asks for the same page again.
                        finishLoading();
                        pageNo--;
                        loadingEmpty("");
                    }

                    @Override
                    public void onSuccess(Response result) {
                        finishLoading();

                        // A response not marked as successful leaves the list and the load-more
                        // flag unchanged. The loading state has already ended above.
                        if (result.isSuccess()) {
                            PageData pageData = result.convertDataToObject(PageData.class);

                            List<Commodity> resultList = pageData.convertData(Commodity.class);


                            // A full page of ten turns load-more on and anything shorter turns it
                            // off. With 23 items, pages 1 and 2 return 10 each and page 3 returns
                            // 3, which ends paging. When the total is an exact multiple of ten,
                            // one more request returns an empty page and ends paging without
                            // showing the empty layout, because earlier items remain.
                            if (resultList.size() >= PAGE_SIZE) {
                                recyclerView.setCanLoadMore(true);
                            } else {
                                recyclerView.setCanLoadMore(false);
                            }

                            commodities.addAll(resultList);

                            // Checked after appending, so the empty layout appears only when
                            // nothing at all has been loaded.
                            if (commodities.isEmpty()) {
                                loadingEmpty("");
                            }

                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner and hides the empty view. Later pages change
        // nothing here.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            getEmptyView().setVisibility(View.GONE);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }


    /**
     * 商品适配器
     */
    class GoodsAdapter extends EasyAdapter {

        private GoodsAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getItemViewType(int position) {
            // The returned value is a layout resource id, and getItemLayout hands it back
            // unchanged. Even positions therefore inflate the left-item layout and odd positions
            // the right-item layout.
            return position % 2 == 0 ? R.layout.item_sale_goods_left : R.layout.item_sale_goods_right;
        }

        @Override
        public int getItemLayout(int viewType) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            final Commodity data = commodities.get(position);

            // Every bind sizes the image to a goodsItemWidth square, so recycled views all end up
            // the same size.
            holder.getImageView(R.id.goods_image).setLayoutParams(new RelativeLayout.LayoutParams(goodsItemWidth, goodsItemWidth));
            holder.getTextView(R.id.goods_name).setText(data.getName());
            holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(data.getTradeprice()));
            ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(data.getImage()), holder.getImageView(R.id.goods_image));
            holder.getTextView(R.id.goods_trade_price).setText(Utils.getRMBMoneyString(data.getRetailprice()));

            // data is final, so the listener opens the detail page for the item bound at this
            // moment.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsDetailFragment.showGoodsDetail(getContext(), data.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return commodities.size();
        }
    }
}
