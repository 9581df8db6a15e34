/*
 * Builds the shop home screen as a pull-to-refresh list laid out as a two-column grid. Position 0
 * is a header row. Creating that header holder fires the requests that fill the top carousel, the
 * category row, the ad strip, the theme grid and the hot goods row, and it also requests the first
 * page of goods. Goods pages are appended below the header as the user loads more, and a "no more
 * data" footer is added once the last page arrives. The fields pageNo, goodsPageInfo,
 * headerViewHolder and footerView are shared between the request callbacks and the main adapter.
 * Image loading is paused while the list scrolls, and the carousel is paused and restarted with
 * the fragment's lifecycle.
 */
package com.bravivan.yicloudstore.sales;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.jicaihui.JiCaiHuiMainFragment;
import com.bravivan.yicloudstore.jicaihui.model.BannerData;
import com.bravivan.yicloudstore.jicaihui.model.HomeGoodsInfo;
import com.bravivan.yicloudstore.jicaihui.model.ListGoodsData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.model.CommodityType;
import com.bravivan.yicloudstore.sales.model.ThemeData;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.GridSpacingItemDecoration;
import com.bravivan.yicloudstore.view.HomeMarginDecoration;
import com.bravivan.yicloudstore.view.NoDoubleClickListener;
import com.bravivan.yicloudstore.view.mzbanner.MZBannerView;
import com.bravivan.yicloudstore.view.mzbanner.holder.MZHolderCreator;
import com.bravivan.yicloudstore.view.mzbanner.holder.MZViewHolder;
import com.bravivan.yicloudstore.view.viewholder.GoodsViewHolder;
import com.bravivan.yicloudstore.web.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopMainFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * View types for the main grid. getItemViewType derives the type from the position alone: the
     * header is at 0, goods follow, and the footer, when present, is the last row.
     */
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_GOODS = VIEW_TYPE_HEAD + 1;
    private static final int VIEW_TYPE_FOOTER = VIEW_TYPE_GOODS + 1;

    private RefreshableRecyclerView refreshableView;
    private RecyclerView recyclerView;
    /**
     * Adapter for the main grid; it accumulates the goods of every page loaded so far.
     */
    private ShopMainAdapter homeAdapter;
    /**
     * Set in initViews and used by the request callbacks and the inner adapters for inflating
     * layouts and loading images.
     */
    private Context context;

    /**
     * Assigned by addFooterView before the footer row is inserted; onCreateViewHolder wraps this
     * same view for the footer type.
     */
    private View footerView;
    /**
     * The 1-based goods page most recently requested. loadGoodsData advances it before each
     * further request, and the footer and load-more checks compare it with the total page count.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every goods request.
     */
    int PAGE_SIZE = 10;

    /**
     * Set when the adapter creates the header row and null until then, which is why onPause and
     * onResume check it before touching the carousel.
     */
    private HeaderViewHolder headerViewHolder;
    /**
     * Latest goods page response. Its total page count decides the load-more flag and the footer
     * visibility, and it stays null until the first successful goods response.
     */
    private HomeGoodsInfo goodsPageInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up the refreshable view in it.
        setContentView(R.layout.fragment_shop_main);
        findViews();
    }

    @Override
    protected void findViews() {
        refreshableView = findView(R.id.refreshable_view);
        recyclerView = refreshableView.getRecyclerView();
        initViews();
    }

    @Override
    protected void initViews() {
        context = getContext();
        homeAdapter = new ShopMainAdapter(context);
        refreshableView.setEnabled();
        // Two columns: each goods item takes one cell, and the lookup below gives the header the
        // whole row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new HomeMarginDecoration(getResources().getDimensionPixelSize(R.dimen.x7), 2));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(homeAdapter);
        // This lookup widens only position 0; addFooterView later replaces it with one that also
        // widens the last position.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Loading more requests the next page. The header holder is passed along so the goods
        // section it contains can be shown or hidden by the response.
        refreshableView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadGoodsData(headerViewHolder);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() { // 滑动时不加载图片
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state resumes image requests; dragging and settling both pause
                // them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(YiStoreApp.getInstance()).resumeRequests();
                } else {
                    Glide.with(YiStoreApp.getInstance()).pauseRequests();
                }
            }
        });
    }

    /**
     * The fragment and the header holder both send clicks to handleClick, so view ids are resolved
     * in one place.
     */
    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }

    /**
     * Only jch_layout leads anywhere; any other id falls through and does nothing.
     */
    private void handleClick(int id) {
        switch (id) {
            case R.id.jch_layout:
                JumpUtil.jump(getContext(), JiCaiHuiMainFragment.class.getName(), "");
                break;
        }
    }

    /**
     * The page number is incremented before the request, so the request carries the next page:
     * after page 1 has loaded, a load-more request sends pageNo 2.
     */
    private void loadGoodsData(HeaderViewHolder holder) {
        ++pageNo;
        getGoodsData(holder);
    }

    /**
     * Loads up to four ads for advertisePosition 2 into a horizontal list inside jchLayout. The
     * whole row is hidden on failure, on an unsuccessful response, or when the list comes back
     * empty.
     */
    private void getHomeJCHBannerData(final HeaderViewHolder holder) {
        request(RequestBuilder.get().url("https://cloud.shop.example/advertise/findAdvertise")
                .addParameter("advertisePosition", "2")
                .addParameter("terminalType", "1")
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "4"), new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
                holder.jchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    final List<BannerData> banners = result.convertDataToList(BannerData.class);
                    // An empty list hides the row and skips the list setup below.
                    holder.jchLayout.setVisibility(banners.size() > 0 ? View.VISIBLE : View.GONE);
                    if (banners.size() > 0) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        holder.jchAdsRecyclerView.setLayoutManager(layoutManager);
                        holder.jchAdsRecyclerView.addItemDecoration(new RefreshableRecyclerView.LinearItemDecoration(
                                getResources().getDimensionPixelSize(R.dimen.x15), 0, 0, 0, true));
                        holder.jchAdsRecyclerView.setAdapter(new JCHAdsAdapter(context, banners));
                    }
                } else {
                    holder.jchLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches up to five ads for advertisePosition 3, but only the first one is shown, as
     * hotRecImg, and tapping the image opens that ad. This method is called only from
     * getHotGoodsData, after a non-empty hot goods list.
     */
    private void getHomeHotBannerData(final HeaderViewHolder holder) {
        request(RequestBuilder.get().url("https://cloud.shop.example/advertise/findAdvertise")
                .addParameter("advertisePosition", "3")
                .addParameter("terminalType", "1")
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "5"), new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
                holder.hotRecImg.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    final List<BannerData> banners = result.convertDataToList(BannerData.class);
                    holder.hotRecImg.setVisibility(banners.size() > 0 ? View.VISIBLE : View.GONE);
                    if (banners.size() > 0) {
                        // Only index 0 is used, which the size check above guarantees exists.
                        ImageLoadUtils.loadImage(context, banners.get(0).getCoverImage(), holder.hotRecImg);
                        holder.hotRecImg.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                openBanner(banners.get(0));
                            }
                        });
                    }
                } else {
                    holder.hotRecImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the top banner from up to five ads for advertisePosition 1. A single ad is shown as a
     * static image instead of the carousel. Two or more ads fill the carousel and start it. For
     * example, with 3 ads the carousel has 3 pages, and tapping the page at position 2 opens
     * banners.get(2).
     */
    private void getHomeTopBannerData(final HeaderViewHolder holder) {
        request(RequestBuilder.get().url("https://cloud.shop.example/advertise/findAdvertise")
                .addParameter("advertisePosition", "1")
                .addParameter("terminalType", "1")
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "5"), new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
                holder.adsBanner.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    final List<BannerData> banners = result.convertDataToList(BannerData.class);
                    holder.adsBanner.setVisibility(banners.size() > 0 ? View.VISIBLE : View.GONE);
                    if (banners.size() > 0) {
                        // Inside the non-empty branch this condition means exactly one ad.
                        if (banners.size() <= 1) {
                            holder.oneAdsImg.setVisibility(View.VISIBLE);
                            holder.adsBanner.setVisibility(View.GONE);
                            ImageLoadUtils.loadImage(context, banners.get(0).getCoverImage(), holder.oneAdsImg);
                            holder.oneAdsImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openBanner(banners.get(0));
                                }
                            });
                        } else {
                            holder.oneAdsImg.setVisibility(View.GONE);
                            holder.adsBanner.setVisibility(View.VISIBLE);
                            // The page position indexes straight into the same list passed to
                            // setPages, so the two must stay the same list.
                            holder.adsBanner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                                @Override
                                public void onPageClick(View view, int position) {
                                    openBanner(banners.get(position));
                                }
                            });
                            holder.adsBanner.setPages(banners, new MZHolderCreator<ADSBannerViewHolder>() {
                                @Override
                                public ADSBannerViewHolder createViewHolder() {
                                    return new ADSBannerViewHolder();
                                }
                            });
                            // The carousel is started here when its data first arrives; after
                            // that, onPause and onResume stop and restart it.
                            holder.adsBanner.start();
                        }
                    }
                } else {
                    // On an unsuccessful response only the carousel is hidden; oneAdsImg keeps
                    // whatever visibility its layout gives it.
                    holder.adsBanner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests the category types with no parameters and shows them in a horizontal list through
     * OneClassAdapter. That adapter shows at most four categories plus a trailing "more" cell.
     */
    private void getOneClassTypeData(final HeaderViewHolder holder) {
        request(RequestBuilder.get().url("https://cloud.shop.example/commodity/findcommoditybyclassId"), new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
                holder.classRecRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    final List<CommodityType> classTypes = result.convertDataToList(CommodityType.class);
                    holder.classRecRecyclerView.setVisibility(classTypes.size() > 0 ? View.VISIBLE : View.GONE);
                    // The adapter is set even for an empty list; in that case the row has already
                    // been set to GONE just above.
                    holder.classRecRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    holder.classRecRecyclerView.setAdapter(new OneClassAdapter(context, classTypes));
                } else {
                    holder.classRecRecyclerView.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Fills the hot goods row without a loading dialog. Failures and unsuccessful responses are
     * ignored, so hotRecLayout then keeps the visibility set by its layout. A non-empty result
     * fills the horizontal list and then requests the hot banner.
     */
    private void getHotGoodsData(final HeaderViewHolder holder) {
        request(RequestBuilder.get().url("https://cloud.shop.example/app_commodityindex/findHotSaleApp"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    final List<ListGoodsData> hotGoods = result.convertDataToList(ListGoodsData.class);
                    holder.hotRecLayout.setVisibility(hotGoods.size() > 0 ? View.VISIBLE : View.GONE);
                    if (hotGoods.size() > 0) {
                        holder.hotRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                        holder.hotRecyclerView.addItemDecoration(new RefreshableRecyclerView.LinearItemDecoration(
                                getResources().getDimensionPixelSize(R.dimen.x16), 0, 0, 0, true));
                        holder.hotRecyclerView.setAdapter(new HotGoodsAdapter(context, hotGoods));
                        // Chaining the request here means the hot banner image is fetched only
                        // when there are hot goods to show beside it.
                        getHomeHotBannerData(holder);
                    }
                }
            }
        });
    }

    /**
     * Requests page pageNo of the main goods for the current user and appends it to the grid. On
     * success the load-more flag follows the total page count; on failure, load-more is switched
     * off.
     */
    private void getGoodsData(final HeaderViewHolder holder) {
        request(RequestBuilder.get().url("https://cloud.shop.example/app_commodityindex/findindexgood")
                .addParameter("userId", AppUser.getUser().getId())
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "" + PAGE_SIZE), new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
                // The goods section is hidden only when the very first page fails; when a later
                // page fails, the goods already shown stay in place.
                if (pageNo == 1) {
                    holder.jpRecLayout.setVisibility(View.GONE);
                }
                refreshableView.setCanLoadMore(false);
                refreshableView.complete();
                refreshableView.setEnabled();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                // The refresh state is reset before the result is checked, so the loading
                // indicator stops even when the response is unsuccessful.
                refreshableView.complete();
                refreshableView.setEnabled();
                if (result.isSuccess()) {
                    goodsPageInfo = result.convertDataToObject(HomeGoodsInfo.class);
                    final List<ListGoodsData> goodsList = goodsPageInfo.getData();
                    // An empty first page hides the goods section. An empty later page goes to the
                    // else branch and simply appends nothing.
                    if (pageNo == 1 && goodsList.size() < 1) {
                        holder.jpRecLayout.setVisibility(View.GONE);
                    } else {
                        holder.jpRecLayout.setVisibility(View.VISIBLE);
                        // setData appends, so each page is added after the earlier ones, and the
                        // whole list is then redrawn.
                        homeAdapter.setData(goodsList);
                        homeAdapter.notifyDataSetChanged();
                        // Worked example with a total of 3 pages: page 1 adds no footer and
                        // enables load-more, while page 3 adds the footer and disables load-more.
                        if (goodsPageInfo.getTotalPageCount() <= pageNo) {
                            homeAdapter.addFooterView(LayoutInflater.from(context).inflate(R.layout.view_no_more_data, null));
                        }
                    }
                    refreshableView.setCanLoadMore(goodsPageInfo.getTotalPageCount() > pageNo);
                }
            }
        });
    }

    /**
     * POSTs for up to four themes and shows them two per row in ThemeAdapter, which pads an odd
     * count with a placeholder cell. The grid is hidden on failure, on an unsuccessful response or
     * on an empty list.
     */
    private void getHomeThemeData(final HeaderViewHolder holder) {
        request(RequestBuilder.post().url("https://cloud.shop.example/theme/findTheme")
                .addParameter("terminalType", "1")
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "4"), new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
                holder.themeRecRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    final List<ThemeData> themes = result.convertDataToList(ThemeData.class);
                    holder.themeRecRecyclerView.setVisibility(themes.size() > 0 ? View.VISIBLE : View.GONE);
                    if (themes.size() > 0) {
                        holder.themeRecRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                        holder.themeRecRecyclerView.addItemDecoration(
                                new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.x3), false));
                        holder.themeRecRecyclerView.setAdapter(new ThemeAdapter(context, themes));
                    }
                } else {
                    holder.themeRecRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holder for the header row. Its constructor looks up every header section and then
     * immediately issues the data requests, so creating the header is what starts every load on
     * this screen, the first goods page included.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MZBannerView adsBanner;
        ImageView oneAdsImg;
        RecyclerView classRecRecyclerView;
        RecyclerView jchAdsRecyclerView;
        RecyclerView themeRecRecyclerView;
        LinearLayout jchLayout;

        LinearLayout hotRecLayout;
        ImageView hotRecImg;
        RecyclerView hotRecyclerView;

        LinearLayout jpRecLayout;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            adsBanner = itemView.findViewById(R.id.ads_banner);
            oneAdsImg = itemView.findViewById(R.id.one_ads_img);
            classRecRecyclerView = itemView.findViewById(R.id.class_rec_recycler_view);
            jchAdsRecyclerView = itemView.findViewById(R.id.jch_ads_recycler_view);

            themeRecRecyclerView = itemView.findViewById(R.id.theme_rec_recycler_view);

            jchLayout = itemView.findViewById(R.id.jch_layout);

            hotRecLayout = itemView.findViewById(R.id.hot_rec_layout);
            hotRecImg = itemView.findViewById(R.id.hot_rec_img);
            hotRecyclerView = itemView.findViewById(R.id.hot_recycler_view);

            jpRecLayout = itemView.findViewById(R.id.jp_rec_layout);

            // A tap on jchLayout is sent to the fragment's handleClick, the same path the
            // fragment's own onClick uses.
            jchLayout.setOnClickListener(this);

            // The requests are issued in this order, and each callback shows or hides its own
            // section of this holder.
            getOneClassTypeData(this);
            getHomeTopBannerData(this);
            getHomeJCHBannerData(this);
            getHomeThemeData(this);
            getHotGoodsData(this);
            // The first goods page, with pageNo still at 1, is requested here rather than from
            // initViews.
            getGoodsData(this);
        }

        @Override
        public void onClick(View v) {
            handleClick(v.getId());
        }

    }

    /**
     * Routes a banner tap by its source type. The source content is passed as a goods id for type
     * 1, or as a classId or brandId for the shop list for types 2 and 3. Any other source type
     * does nothing.
     */
    private void openBanner(BannerData bannerData) {
        switch (bannerData.getSourceType()) {
            case 1: // 商品
                GoodsDetailFragment.showGoodsDetail(context, bannerData.getSourceContent());
                break;
            case 2: // 商品分类
                ShopListActivity.openShopList(context, bannerData.getSourceContent(), "classId", bannerData.getSourceContentName());
                break;
            case 3: // 品牌列表
                ShopListActivity.openShopList(context, bannerData.getSourceContent(), "brandId", bannerData.getSourceContentName());
                break;
        }
    }

    /**
     * Adapter for the main grid, with the header at position 0, the goods after it, and an
     * optional footer as the last row.
     */
    class ShopMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<ListGoodsData> mList = new ArrayList<>();
        private boolean haveFooter;

        ShopMainAdapter(Context context) {
            this.context = context;
        }

        /**
         * Appends rather than replaces; the caller must notify the adapter afterwards.
         */
        public void setData(List<ListGoodsData> list) {
            mList.addAll(list);
        }

        public void clearData() {
            mList.clear();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEAD:

                    break;
                case VIEW_TYPE_GOODS:
                    // The header occupies position 0, so goods positions are shifted down by one
                    // to index mList.
                    final ListGoodsData goodsData = mList.get(position - 1);
                    final GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
                    goodsHolder.jcIconView.setVisibility(goodsData.isCrub() ? View.VISIBLE : View.GONE);
                    String titleStr = goodsData.getName();
                    if (goodsData.isCrub()) {
                        // When the icon is shown, the title is indented by three full-width
                        // spaces.
                        titleStr = "\u3000\u3000\u3000" + goodsData.getName();
                    }
                    goodsHolder.goodsTitleView.setText(titleStr);
                    // The same fixed suffix is appended to every image URL in this grid, whereas
                    // the hot goods list loads the URL unchanged.
                    final String image = goodsData.getImage() + "@!350";
                    ImageLoadUtils.loadImage(context, image, goodsHolder.goodsImg);
                    // Items with isCrub set show the minimum price; all other items show the trade
                    // price.
                    goodsHolder.goodsPriceView.setText(goodsData.isCrub() ? Utils.getRMBMoneyString(goodsData.getMinprice()) : Utils.getRMBMoneyString(goodsData.getTradeprice()));
                    goodsHolder.buyNumView.setText(goodsData.getPaycount() + "人付款");
                    goodsHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            GoodsDetailFragment.showGoodsDetail(context, "" + goodsData.getId());
                        }
                    });
                    break;
                case VIEW_TYPE_FOOTER:
                    // The footer shows only once no further page exists. Before any goods
                    // response, goodsPageInfo is null and the view keeps whatever visibility it
                    // has.
                    if (goodsPageInfo != null) {
                        // The footer shows only once no further page exists. Before any goods
                        // response, goodsPageInfo is null and the view keeps whatever visibility it
                        // has.
                        holder.itemView.setVisibility(goodsPageInfo.getTotalPageCount() > pageNo ? View.GONE : View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for a view type that getItemViewType never returns.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    // Stored in the fragment field so the lifecycle methods can reach the
                    // carousel. Constructing the holder starts all the header loads.
                    headerViewHolder = new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shop_main_head, null));
                    holder = headerViewHolder;
                    break;
                case VIEW_TYPE_GOODS:
                    holder = new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_goods, null));
                    break;
                case VIEW_TYPE_FOOTER:
                    // The footer type can appear only after haveFooter is set, so footerView has
                    // already been assigned by the time this runs.
                    holder = new EasyViewHolder(footerView);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 10 goods: position 0 is the header, positions 1 to 10 are goods, and
            // position 11, being greater than 10, is the footer.
            return position == 0 ? VIEW_TYPE_HEAD : position > mList.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_GOODS;
        }

        @Override
        public int getItemCount() {
            // The extra one is the header row, which is always present.
            int count = mList.size() + 1;
            if (haveFooter) {
                count++;
            }
            return count;
        }

        /**
         * Gives the footer full width and a fixed y44 height, records the view, widens the span
         * lookup, and then inserts the footer as the last row.
         */
        public void addFooterView(View view) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.y44));
            view.setLayoutParams(params);
            footerView = view;
            haveFooter = true;
            // This must run before notifyItemInserted so that the new last row is laid out across
            // both columns.
            ifGridLayoutManager();
            notifyItemInserted(getItemCount() - 1);
        }

        /**
         * Replaces the grid's span lookup with one that spans both position 0 and the current last
         * position. It does nothing if the list or its grid layout manager is absent.
         */
        private void ifGridLayoutManager() {
            if (recyclerView == null) return;
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).getSpanSizeLookup();
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // header and footer span the full row
                        return (position == 0 || position == getItemCount() - 1) ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                    }
                });
            }
        }

    }

    /**
     * Stops the carousel while the fragment is not in the foreground; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (headerViewHolder != null) {
            headerViewHolder.adsBanner.pause();//暂停轮播
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerViewHolder != null) {
            headerViewHolder.adsBanner.start();//开始轮播
        }
    }

    /**
     * Shows the first min(n, 4) categories followed by one "more" cell. For example, 6 types give
     * 5 cells: positions 0 to 3 are categories and position 4 is "more".
     */
    class OneClassAdapter extends EasyAdapter {
        private List<CommodityType> mList;

        OneClassAdapter(Context mContext, List<CommodityType> list) {
            super(mContext);
            mList = list;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_shop_main_class_rec;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            // The last position is always the "more" cell, so the category list is indexed only
            // below it.
            if (position < getItemCount() - 1) {
                final CommodityType commodityType = mList.get(position);
                holder.getTextView(R.id.tv_title).setText(commodityType.getName());
                ImageLoadUtils.loadImage(context, commodityType.getImage(), holder.getImageView(R.id.class_img));
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Opens the shop list filtered by the type's bcId under the "oneclassId"
                        // key, using the type's name as the title.
                        ShopListActivity.openShopList(getActivity(), commodityType.getBcId(), "oneclassId", commodityType.getName());
                    }
                });
            } else {
                holder.getTextView(R.id.tv_title).setText("更多");
                holder.getImageView(R.id.class_img).setImageDrawable(getResources().getDrawable(R.drawable.jicaihui_gengduo_v21));
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        PurchaseActivity.openShopMain(getContext(), 1);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The category count is capped at 4, plus 1 for the "more" cell, so an empty list
            // still yields the single "more" cell.
            return (mList.size() <= 4 ? mList.size() : 4) + 1;
        }
    }

    /**
     * Carousel page holder: createView inflates the page and keeps its image view so that onBind
     * can load the cover into it.
     */
    private class ADSBannerViewHolder implements MZViewHolder<BannerData> {
        ImageView coverImg;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_shop_main_ads_banner, null);
            coverImg = view.findViewById(R.id.cover_img);
            return view;
        }

        @Override
        public void onBind(Context context, int position, BannerData data) {
            // Images are loaded with the application instance rather than the context passed to
            // onBind.
            ImageLoadUtils.loadImage(YiStoreApp.getInstance(), data.getCoverImage(), coverImg);
        }
    }

    /**
     * Shows each ad's cover as a rounded image with an x1 corner radius. Every tap opens the same
     * screen, whichever ad was tapped.
     */
    class JCHAdsAdapter extends EasyAdapter {
        private List<BannerData> mList;

        JCHAdsAdapter(Context mContext, List<BannerData> list) {
            super(mContext);
            mList = list;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_shop_main_jch_ads;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            ImageLoadUtils.loadRoundImage(context, mList.get(position).getCoverImage(), holder.getImageView(R.id.goods_img), getResources().getDimensionPixelSize(R.dimen.x1));
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    JumpUtil.jump(getContext(), JiCaiHuiMainFragment.class.getName(), "");
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Theme grid adapter that pads an odd number of themes to an even count, so the last row of
     * the two-column grid is filled.
     */
    class ThemeAdapter extends EasyAdapter {
        private List<ThemeData> mList;

        ThemeAdapter(Context mContext, List<ThemeData> list) {
            super(mContext);
            mList = list;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_shop_main_theme;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            // A padding cell gets the placeholder drawable and no click listener.
            if (position >= mList.size()) {
                holder.getImageView(R.id.img_view).setImageResource(R.drawable.bg_shop_theme_null);
            } else {
                final ThemeData theme = mList.get(position);

                ImageLoadUtils.loadImage(context, theme.getCoverImage(), holder.getImageView(R.id.img_view));
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Both theme types open the theme content in the web view, titled with the
                        // theme name; any other type does nothing on tap.
                        switch (theme.getThemeType()) {
                            case 1:
                                WebViewFragment.openUrl(context,theme.getThemeName(),theme.getThemeContent());
                                break;
                            case 2:
                                WebViewFragment.openUrl(context,theme.getThemeName(),theme.getThemeContent());
                                break;
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // For example, 3 themes give 4 cells, with the last one as the placeholder, while 4
            // themes give 4 cells.
            return mList.size() % 2 == 1 ? mList.size() + 1 : mList.size();
        }
    }

    /**
     * Adapter for the horizontal hot goods row, one card per item with the same title indent and
     * pricing rule as the main grid.
     */
    class HotGoodsAdapter extends RecyclerView.Adapter<HotGoodsAdapter.HotViewHolder> {
        private Context context;
        private List<ListGoodsData> datas;

        HotGoodsAdapter(Context context, List<ListGoodsData> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public HotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching it lets the item keep the layout
            // parameters declared in its layout file.
            View view = LayoutInflater.from(context).inflate(R.layout.item_shop_main_jp_ten, parent, false);
            return new HotViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HotViewHolder holder, int position) {
            final ListGoodsData goodsInfo = datas.get(position);
            holder.jcIconView.setVisibility(goodsInfo.isCrub() ? View.VISIBLE : View.GONE);
            String titleStr = goodsInfo.getName();
            if (goodsInfo.isCrub()) {
                titleStr = "\u3000\u3000\u3000" + goodsInfo.getName();
            }
            holder.goodsTitleView.setText(titleStr);
            ImageLoadUtils.loadImage(context, goodsInfo.getImage(), holder.goodsImg);
            // Items with isCrub set show the minimum price; all other items show the trade price.
            holder.priceView.setText(goodsInfo.isCrub() ? Utils.getRMBMoneyString(goodsInfo.getMinprice()) : Utils.getRMBMoneyString(goodsInfo.getTradeprice()));
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    GoodsDetailFragment.showGoodsDetail(context, "" + goodsInfo.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Caches the card's views once per holder, so binding does not look them up again.
         */
        class HotViewHolder extends RecyclerView.ViewHolder {
            ImageView goodsImg;
            ImageView jcIconView;
            TextView goodsTitleView;
            TextView priceView;

            HotViewHolder(View view) {
                super(view);
                goodsImg = view.findViewById(R.id.goods_img);
                jcIconView = view.findViewById(R.id.jc_icon_view);
                goodsTitleView = view.findViewById(R.id.goods_title_view);
                priceView = view.findViewById(R.id.price_view);
            }
        }
    }

}
