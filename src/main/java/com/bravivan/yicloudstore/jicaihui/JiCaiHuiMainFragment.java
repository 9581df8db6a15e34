/*
 * Builds a shopping home screen as one two-column grid: a full-width header at position 0, then
 * goods loaded page by page, then a "no more data" footer once the last page has arrived. When the
 * adapter creates the header holder, three requests start: one for the header sections, one for
 * the ad banner and one for the first goods page. Each request fills part of the header or the
 * list. Load-more raises the shared pageNo and asks for the next page, and each successful page is
 * appended to the adapter list. The fields pageNo, homeHJTJData, headerViewHolder and footerView
 * are shared between the fragment's request callbacks and the home adapter's binding.
 */
package com.bravivan.yicloudstore.jicaihui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;
import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.cart.CartFragment;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.jicaihui.model.BannerData;
import com.bravivan.yicloudstore.jicaihui.model.HomeData;
import com.bravivan.yicloudstore.jicaihui.model.HomeGoodsInfo;
import com.bravivan.yicloudstore.jicaihui.model.ListGoodsData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.ShopListActivity;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.HomeMarginDecoration;
import com.bravivan.yicloudstore.view.NoDoubleClickListener;
import com.bravivan.yicloudstore.view.bannerlayout.BannerLayout;
import com.bravivan.yicloudstore.view.viewholder.GoodsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 绩采汇首页基础界面
 */

public class JiCaiHuiMainFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Row kinds returned by JCHHomeAdapter.getItemViewType: the header is only ever position 0,
     * goods follow it, and the footer, once added, is the last row.
     */
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_GOODS = 2;
    private static final int VIEW_TYPE_FOOTER = 3;
    private JCHHomeAdapter homeAdapter;
    private RefreshableRecyclerView refreshableView;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Page of goods last requested, starting at 1. The load-more listener raises it and the goods
     * failure path lowers it. The success path and footer binding both compare it with the total
     * page count.
     */
    private int pageNo = 1;
    /**
     * Most recent successful goods response. Footer binding reads its total page count and skips
     * its check while this is still null.
     */
    private HomeGoodsInfo homeHJTJData;
    /**
     * Set when the adapter creates the header holder. Load-more reads its hjRecLayout, so the
     * header must exist before the first load-more.
     */
    private JCHHomeAdapter.HeaderViewHolder headerViewHolder;
    /**
     * Set by addFooterView, then wrapped in a holder when the adapter creates the footer row.
     */
    private View footerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Content is set and views are looked up here in onCreate. findViews then calls initViews,
        // so the whole setup runs within this one call.
        super.onCreate(savedInstanceState);
        getContainerActivity().hideNavigationBar();
        setContentView(R.layout.fragment_jicaihui_main);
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
        // The adapter starts with no goods, so its only row is the header. Creating that header
        // holder is what starts the first requests.
        homeAdapter = new JCHHomeAdapter(context);
        refreshableView.setEnabled();
        //1.创建
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        //2.设置布局管理器
        recyclerView.setLayoutManager(gridLayoutManager);
        // Spacing decoration for the two-column grid, sized from a dimension resource.
        recyclerView.addItemDecoration(new HomeMarginDecoration(getResources().getDimensionPixelSize(R.dimen.x7), 2));
        //3.如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(homeAdapter);

        // The header spans both columns and every other row takes one. Example: with span count 2,
        // position 0 returns 2 and position 5 returns 1. addFooterView later replaces this lookup
        // so that the footer row also spans the full width.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //判断是头布局两个占一行，普通的一行一个
                return position == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        refreshableView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo moves to the next page before the request, so the response handler
                // compares the total page count against the page just fetched. A failed request
                // moves it back, so the next load asks for the same page again.
                pageNo++;
                // The header's image view is passed in so the response can hide it when the page
                // holds no goods.
                getGoodsData(headerViewHolder.hjRecLayout);
            }
        });

        // Both buttons are handled in onClick below, switched on the view id.
        findView(R.id.back_btn).setOnClickListener(this);
        findView(R.id.go_car_btn).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Closes the hosting activity as a whole.
                getActivity().finish();
                break;
            case R.id.go_car_btn:
                // Opens the cart by handing its fragment class name to JumpUtil, with an empty
                // extra argument.
                JumpUtil.jump(getContext(), CartFragment.class.getName(), "");
                break;

        }
    }

    /**
     * Loads the recommended goods and brand sections of the header. Each section is hidden when
     * its list is empty, and an adapter is attached only when there are items. A non-success
     * response leaves both sections as they were inflated.
     */
    private void getHomeData(JCHHomeAdapter.HeaderViewHolder viewHolder) {
        //新品推荐&品牌推荐
        request(RequestBuilder.get()
                        .url("https://cloud.shop.example/app_commodityindex/indexcrub")
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog("");
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // On failure only the dialog is closed; the two sections keep their
                        // inflated state.
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoadingDialog();
                        if (result.isSuccess()) {
                            HomeData homeData = result.convertDataToObject(HomeData.class);
                            viewHolder.prefRecLayout.setVisibility(homeData.getCommodityCrub().size() == 0 ? View.GONE : View.VISIBLE);
                            viewHolder.brandRecLayout.setVisibility(homeData.getGoodbrand().size() == 0 ? View.GONE : View.VISIBLE);
                            //推荐
                            if (homeData.getCommodityCrub().size() > 0) {
                                // The recommended goods are shown as a vertical list inside the
                                // header.
                                viewHolder.prefRecRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                                viewHolder.prefRecRecyclerView.setAdapter(new PrefAdapter(context, homeData.getCommodityCrub()));
                            }
                            //品牌
                            if (homeData.getGoodbrand().size() > 0) {
                                viewHolder.brandRecTitle.setText(homeData.getBrandname());
                                // The brand banner is set to loop at least twice before its
                                // adapter is attached.
                                viewHolder.brandBanner.setMinLoopCount(2);
                                viewHolder.brandBanner.setAdapter(new BrandAdapter(context, homeData.getGoodbrand()));
                            }
                        }
                    }
                }
        );
    }

    /**
     * Loads up to three ads (pageNo 1, pageSize 3) for a fixed position and terminal type and
     * shows them in the header banner. The banner is hidden when the request fails or returns no
     * items; a non-success response leaves it as inflated.
     */
    private void getHomeBannerData(XBanner banner) {
        //首页广告
        request(RequestBuilder.get()
                        .url("https://cloud.shop.example/advertise/findAdvertise")
                        .addParameter("advertisePosition", "4")
                        .addParameter("terminalType", "1")
                        .addParameter("pageNo", "1")
                        .addParameter("pageSize", "3")
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog("");

                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoadingDialog();
                        banner.setVisibility(View.GONE);

                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoadingDialog();
                        if (result.isSuccess()) {
                            // tmpList is captured by the click and image callbacks below, so they
                            // index the same list the banner was given.
                            List<BannerData> tmpList = result.convertDataToList(BannerData.class);
                            banner.setVisibility(tmpList.size() == 0 ? View.GONE : View.VISIBLE);
                            if (tmpList.size() > 0) {
                                banner.setData(tmpList, null);
                                banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(XBanner banner, int i) {
                                        // 1: 商品详情, 2: 分类列表, 3: 品牌列表
                                        switch (tmpList.get(i).getSourceType()) {
                                            case 1:
                                                GoodsDetailFragment.showGoodsDetail(context, tmpList.get(i).getSourceContent());
                                                break;
                                            case 2:
                                                // Category and brand both open the shop list. Only
                                                // the filter key differs, classId versus brandId;
                                                // the source content and its content name are passed
                                                // alongside.
                                                ShopListActivity.openShopList(context, tmpList.get(i).getSourceContent(), "classId", tmpList.get(i).getSourceContentName());
                                                break;
                                            case 3:
                                                ShopListActivity.openShopList(context, tmpList.get(i).getSourceContent(), "brandId", tmpList.get(i).getSourceContentName());
                                                break;
                                        }
                                    }
                                });
                                banner.setmAdapter(new XBanner.XBannerAdapter() {
                                    @Override
                                    public void loadBanner(XBanner banner, View view, int position) {
                                        // Each banner page view is cast to ImageView, so the
                                        // banner must supply image views for its pages.
                                        ImageView imageView = (ImageView) view;
                                        ImageLoadUtils.loadImage(YiStoreApp.getInstance(), tmpList.get(position).getCoverImage(), imageView);
                                    }
                                });
                            }

                        }
                    }
                }
        );
    }

    /**
     * Requests one page of ten goods for the current user at pageNo and appends it to the home
     * list. The passed image view is hidden when the page holds no goods. Example: with 3 pages in
     * total, pages 1 and 2 leave load-more on; when page 3 arrives, 3 <= 3, so the footer is added
     * and load-more turns off. With 1 page in total, the footer appears after the first page.
     */
    private void getGoodsData(final ImageView imageView) {
        //本季推荐
        request(RequestBuilder.get()
                        .url("https://cloud.shop.example/app_commodityindex/indexgreat")
                        .addParameter("userId", AppUser.getUser().getId())
                        .addParameter("pageNo", pageNo + "")
                        .addParameter("pageSize", "10")
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog("");
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoadingDialog();
                        // Rolls back the increment made by load-more. Page 1 is never lowered, so
                        // after a failed first load the next request still asks for page 1.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        // complete() and setEnabled() are called on both the failure and the
                        // success path, the latter before the result is checked, so the refresh
                        // view gets the same calls whatever the outcome.
                        refreshableView.complete();
                        refreshableView.setEnabled();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoadingDialog();
                        refreshableView.complete();
                        refreshableView.setEnabled();
                        if (result.isSuccess()) {
                            homeHJTJData = result.convertDataToObject(HomeGoodsInfo.class);
                            List<ListGoodsData> tmpList = homeHJTJData.getData();
                            // Each successful response whose page reaches or passes the total page
                            // count calls addFooterView.
                            if (homeHJTJData.getTotalPageCount() <= pageNo) {
                                homeAdapter.addFooterView(LayoutInflater.from(context).inflate(R.layout.view_no_more_data, null));
                            }
                            refreshableView.setCanLoadMore(homeHJTJData.getTotalPageCount() > pageNo);
                            imageView.setVisibility(tmpList.size() <= 0 ? View.GONE : View.VISIBLE);

                            // setData appends rather than replaces, so pages accumulate in order.
                            // notifyDataSetChanged then rebinds all rows.
                            homeAdapter.setData(tmpList);
                            homeAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );
    }

    /**
     * 推荐
     */
    class PrefAdapter extends EasyAdapter {
        /**
         * Starts empty, but the two-argument constructor assigns the given list itself. After
         * that, setData and clearData act on the caller's list object.
         */
        private List<ListGoodsData> mList = new ArrayList<>();

        PrefAdapter(Context context) {
            super(context);
        }

        PrefAdapter(Context context, List<ListGoodsData> goodsDatas) {
            super(context);
            this.mList = goodsDatas;
        }

        /*
        设置数据
        */
        public void setData(List<ListGoodsData> goodsDatas) {
            // Appends to the current list. No change notification is sent here.
            this.mList.addAll(goodsDatas);
        }

        /*
         * 清空数据
         * */
        public void clearData() {
            mList.clear();
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_home_sh_rec_goods_v21;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {

            final ListGoodsData tmpInfo = mList.get(position);
            // A fixed suffix is appended to the image URL before it is loaded.
            String image = tmpInfo.getImage() + "@!350";

            ImageLoadUtils.loadRoundImage(JiCaiHuiMainFragment.this.context, image, holder.getImageView(R.id.goods_img), getResources().getDimensionPixelSize(R.dimen.x2));
            holder.getTextView(R.id.title_view).setText(tmpInfo.getName());
            holder.getTextView(R.id.goods_price_view).setText(Utils.getRMBMoneyString(tmpInfo.getMinprice()));
            // INVISIBLE rather than GONE keeps the discount label's space when price is zero or
            // less. Its text is set in both cases.
            holder.getTextView(R.id.goods_yh_view).setVisibility(tmpInfo.getPrice() <= 0 ? View.INVISIBLE : View.VISIBLE);
            holder.getTextView(R.id.goods_yh_view).setText("优惠" + Utils.getMoneyString(tmpInfo.getPrice()) + "元");

            // The tap goes through NoDoubleClickListener, and the detail screen is opened from
            // onNoDoubleClick.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    GoodsDetailFragment.showGoodsDetail(JiCaiHuiMainFragment.this.context, tmpInfo.getId() + "");
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }


    /**
     * 品牌
     */
    class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The list passed to the constructor; rows are bound directly from it.
         */
        List<ListGoodsData> mList;

        BrandAdapter(Context context, List<ListGoodsData> goodsDatas) {
            this.mList = goodsDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrandHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_brand_rec_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ListGoodsData data = mList.get(position);
            BrandHolder tmpHolder = (BrandHolder) holder;
            // An item without a single image shows a composed card: the first entry of its image
            // list, the goods name, the minimum price and the trade price. An item with an image
            // shows only that image. An item with an empty image therefore needs a non-empty image
            // list.
            if (TextUtils.isEmpty(data.getImage())) {
                tmpHolder.noFullLayout.setVisibility(View.VISIBLE);
                tmpHolder.fullImg.setVisibility(View.GONE);

                String image = data.getImageList().get(0) + "@!350";
                ImageLoadUtils.loadRoundImage(YiStoreApp.getInstance(), image, tmpHolder.goodsImg, getResources().getDimensionPixelSize(R.dimen.x2));

                tmpHolder.goodsTitleView.setText(data.getGoodname());
                tmpHolder.goodPriceView.setText(Utils.getRMBMoneyString(data.getMinprice()));
                tmpHolder.priceView.setText(Utils.getRMBMoneyString(data.getTradeprice()));

            } else {
                tmpHolder.noFullLayout.setVisibility(View.GONE);
                tmpHolder.fullImg.setVisibility(View.VISIBLE);

                ImageLoadUtils.loadRoundImage(YiStoreApp.getInstance(), data.getImage(), tmpHolder.fullImg, getResources().getDimensionPixelSize(R.dimen.x2));
            }
            tmpHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the fragment's context field, since this adapter keeps no context of
                    // its own.
                    GoodsDetailFragment.showGoodsDetail(context, data.getId() + "");
                }
            });

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Holds the views of one brand card, looked up once when the row is created.
         */
        class BrandHolder extends RecyclerView.ViewHolder {

            LinearLayout noFullLayout;
            ImageView fullImg;
            ImageView goodsImg;
            TextView goodsTitleView;
            TextView goodPriceView;
            TextView priceView;
            ImageView jcIconView;

            BrandHolder(View view) {
                super(view);
                noFullLayout = view.findViewById(R.id.no_full_layout);
                fullImg = view.findViewById(R.id.full_img);
                goodsImg = view.findViewById(R.id.goods_img);
                goodsTitleView = view.findViewById(R.id.title_view);
                goodPriceView = view.findViewById(R.id.good_price_view);
                priceView = view.findViewById(R.id.price_view);
                jcIconView = view.findViewById(R.id.jc_icon_view);
            }
        }
    }


    /**
     * Home grid adapter. Positions map to rows as: header at 0, goods at 1 to mList.size(), then
     * the footer. Example: 10 goods plus a footer give 12 rows; position 5 shows mList item 4 and
     * position 11 is the footer.
     */
    class JCHHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        /**
         * Set to true by addFooterView; nothing in the adapter sets it back to false.
         */
        private boolean haveFooter;
        private List<ListGoodsData> mList;

        JCHHomeAdapter(Context context) {
            mList = new ArrayList<>();
            this.context = context;
        }

        /*
         * 设置数据
         * */
        public void setData(List<ListGoodsData> goodsDatas) {
            this.mList.addAll(goodsDatas);
        }

        /*
         * 清空数据
         * */
        public void clearData() {
            mList.clear();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header row binds nothing here. Its content is filled by the requests its
            // constructor starts.
            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEAD:
                    break;
                case VIEW_TYPE_GOODS:
                    // Subtracting one skips the header row.
                    final ListGoodsData goodsData = mList.get(position - 1);
                    GoodsViewHolder tmpHolder = (GoodsViewHolder) holder;
                    String image = goodsData.getImage() + "@!350";

                    ImageLoadUtils.loadImage(context, image, tmpHolder.goodsImg);
                    tmpHolder.goodsTitleView.setText(goodsData.getName());
                    tmpHolder.goodsPriceView.setText(Utils.getRMBMoneyString(goodsData.getMinprice()));
                    tmpHolder.buyNumView.setText(goodsData.getPaycount() + "人付款");
                    tmpHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            GoodsDetailFragment.showGoodsDetail(context, goodsData.getId() + "");
                        }
                    });
                    break;
                case VIEW_TYPE_FOOTER:
                    // The footer is shown only once the last page has been reached. Before any
                    // goods response arrives, it keeps its inflated visibility.
                    if (homeHJTJData != null) {
                        holder.itemView.setVisibility((homeHJTJData.getTotalPageCount() <= pageNo) ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View itemView;
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    // Stored in the fragment field so that load-more can reach the header's views.
                    headerViewHolder = new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_jch_home_head, null));
                    viewHolder = headerViewHolder;
                    break;
                case VIEW_TYPE_FOOTER:
                    // Uses the view stored by addFooterView. The footer type is only returned for
                    // a position past the goods, which exists only after addFooterView has set
                    // both footerView and haveFooter.
                    viewHolder = new EasyViewHolder(footerView);
                    break;
                case VIEW_TYPE_GOODS:
                // An unknown view type falls back to a goods row.
                default:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_home_goods, null);
                    viewHolder = new GoodsViewHolder(itemView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return VIEW_TYPE_HEAD;

            } else if (position <= mList.size()) {
                return VIEW_TYPE_GOODS;
            } else {
                return VIEW_TYPE_FOOTER;
            }
        }

        @Override
        public int getItemCount() {
            // Plus one for the header, which is present even when there are no goods.
            int count = mList.size() + 1;
            if (haveFooter) {
                count++;
            }
            return count;
        }

        /**
         * Gives the footer full width and a fixed height, stores it and turns the footer row on.
         * It then makes the row span both columns and notifies the insertion at the last position.
         */
        public void addFooterView(View footer) {
            android.view.ViewGroup.LayoutParams
                    params = new android.view.ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.y44));
            footer.setLayoutParams(params);
            footerView = footer;
            haveFooter = true;
            ifGridLayoutManager();
            // getItemCount already counts the footer at this point, so getItemCount() - 1 is the
            // footer's position.
            notifyItemInserted(getItemCount() - 1);
        }

        // 让头部和尾部在Grid布局中占满一整行
        private void ifGridLayoutManager() {
            // Returns early if the fragment's recycler view is not yet set.
            if (null == recyclerView) return;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The last row spans the full width because the footer is last once
                        // haveFooter is true. Example: with 10 goods and the footer, positions 0
                        // and 11 take 2 spans and the rest take 1.
                        return (position == 0 || position == getItemCount() - 1) ?
                                ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                    }
                });
            }
        }

        /**
         * Views of the header row. Its constructor also starts the header, banner and first goods
         * requests, so each new header holder fires all three.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            XBanner bannerView;

            RecyclerView prefRecRecyclerView;
            LinearLayout prefRecLayout;
            TextView brandRecTitle;
            LinearLayout brandRecLayout;
            ImageView hjRecLayout;
            BannerLayout brandBanner;

            private HeaderViewHolder(View itemView) {
                super(itemView);
                bannerView = itemView.findViewById(R.id.banner_view);
                prefRecRecyclerView = itemView.findViewById(R.id.pref_rec_recycler_view);
                prefRecLayout = itemView.findViewById(R.id.pref_rec_layout);
                brandRecTitle = itemView.findViewById(R.id.brand_rec_title);
                brandRecLayout = itemView.findViewById(R.id.brand_rec_layout);
                hjRecLayout = itemView.findViewById(R.id.hj_rec_layout);
                brandBanner = itemView.findViewById(R.id.brand_banner);

                // Each of these requests shows the loading dialog on start and hides it on success
                // or failure.
                getHomeData(this);

                getHomeBannerData(bannerView);

                getGoodsData(hjRecLayout);
            }
        }
    }

    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
