/*
 * Builds the purchase store's category screen: an ad banner, a vertical list of first-level
 * classes, and two three-column grids, one of brands and one of second-level classes. onCreate
 * inflates the layout and chains findViews into initViews. onViewCreated then starts three
 * independent GET requests, and each callback fills only its own views. Tapping a banner slide or
 * a list item opens ShopListActivity (or the goods detail page for product banners), passing an id
 * together with a key that names which filter the id belongs to. The two adapters are inner
 * classes, so they use the fragment's context and activity.
 */
package com.bravivan.yicloudstore.sales;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.stx.xhb.xbanner.XBanner;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.jicaihui.model.BannerData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.model.ClassifyData;
import com.bravivan.yicloudstore.sales.model.CommodityType;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.view.GridSpacingItemDecoration;
import com.bravivan.yicloudstore.view.NoDoubleClickListener;

import java.util.List;

/**
 * 类别模块
 */
public class ClassifyFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Set from getContext() in initViews. It is shared by the request callbacks and both adapters,
     * and stays null until initViews has run.
     */
    private Context context;
    private XBanner adsBanner;
    private RecyclerView brandRecyclerView;
    private RecyclerView oneClassRecyclerView;
    private RecyclerView secClassRecyclerView;
    /**
     * Both lists are replaced on each successful getClassTypeData response and handed straight to
     * the grid adapters without copying here.
     */
    private List<CommodityType> brandClassList;
    private List<CommodityType> twoClassList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_classify);

        // findViews itself calls initViews, so all views are found and configured inside onCreate,
        // before any request is sent.
        findViews();
    }

    @Override
    protected void findViews() {
        adsBanner = findView(R.id.ads_banner);
        oneClassRecyclerView = findView(R.id.first_class_recycler_view);
        brandRecyclerView = findView(R.id.brand_recycler_view);
        secClassRecyclerView = findView(R.id.sec_class_recycler_view);

        initViews();
    }

    @Override
    protected void initViews() {
        context = getContext();

        // The list sits inside a scrolling layout, so nested scrolling is turned off. The same two
        // settings are applied again when the adapter arrives.
        oneClassRecyclerView.setNestedScrollingEnabled(false);
        oneClassRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The three requests run in parallel and their responses may return in any order. That is
        // harmless because each callback writes only to its own views.
        getOneClassTypeData();
        getClassAdsData();
        getClassTypeData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取广告数据
     */
    private void getClassAdsData() {
        // Asks for advertise position 5 on terminal type 1, first page, with at most 3 ads.
        RequestBuilder builder = RequestBuilder.get().url("https://api.store.example/advertise/findAdvertise")
                .addParameter("advertisePosition", "5")
                .addParameter("terminalType","1")
                .addParameter("pageNo","1")
                .addParameter("pageSize","3");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                // On a network failure the banner area is collapsed instead of left blank.
                adsBanner.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response result) {

                if (result.isSuccess()) {
                    final List<BannerData> banners = result.convertDataToList(BannerData.class);
                    // An empty list hides the banner and skips the setup below, so no adapter or
                    // click listener is attached. For example, 0 items gives GONE and 2 items
                    // gives VISIBLE.
                    adsBanner.setVisibility(banners.size() != 0 ? View.VISIBLE : View.GONE);
                    if (banners.size() > 0) {
                        adsBanner.setData(banners, null);
                        // Hides the page indicator dots.
                        adsBanner.setPointsIsVisible(false);
                        adsBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                            @Override
                            public void onItemClick(XBanner banner, int position) {
                                // sourceType decides the target of a tap and sourceContent carries
                                // the id. Type 1 opens the goods detail page, 2 opens the shop
                                // list filtered by "classId", and 3 opens it filtered by
                                // "brandId". Any other value ignores the tap.
                                switch (banners.get(position).getSourceType()) {
                                    case 1://1是商品
                                        GoodsDetailFragment.showGoodsDetail(context, banners.get(position).getSourceContent());
                                        break;
                                    case 2://2是一级分类
                                        ShopListActivity.openShopList(context, banners.get(position).getSourceContent(), "classId", banners.get(position).getSourceContentName());
                                        break;
                                    case 3://3是品牌
                                        ShopListActivity.openShopList(context, banners.get(position).getSourceContent(), "brandId", banners.get(position).getSourceContentName());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        adsBanner.setmAdapter(new XBanner.XBannerAdapter() {
                            @Override
                            public void loadBanner(XBanner banner, View view, int position) {
                                ImageView imageView = (ImageView) view;
                                // Images load with the application instance as context rather than
                                // the fragment's context.
                                ImageLoadUtils.loadImage(YiStoreApp.getInstance(), banners.get(position).getCoverImage(), imageView);
                            }
                        });
                    }
                } else {
                    // A response that is not successful also hides the banner silently, whereas
                    // the two category requests show the server message in a toast.
                    adsBanner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取一级分类数据
     */
    private void getOneClassTypeData() {
        RequestBuilder builder = RequestBuilder.get().url("https://api.store.example/commodity/findcommoditybyclassId");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                // Only a transport failure reaches here; a server-side error is handled in the
                // else branch of onSuccess.
                ToastUtil.show("采购中心分类获取失败");
            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    List<CommodityType> classTypes = result.convertDataToList(CommodityType.class);
                    // The layout manager and adapter are set only after data arrives, so the list
                    // has no adapter before the first success.
                    oneClassRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    oneClassRecyclerView.setAdapter(new OneClassAdapter(context, classTypes));
                    oneClassRecyclerView.setNestedScrollingEnabled(false);
                    oneClassRecyclerView.setHasFixedSize(true);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 获取品牌，二级分类数据
     */
    private void getClassTypeData() {
        RequestBuilder builder = RequestBuilder.get().url("https://api.store.example/app_commodityindex/indexbrandorclass");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    // One response object carries both the brand list and the second-level class
                    // list.
                    ClassifyData classifyData = result.convertDataToObject(ClassifyData.class);
                    //品牌分类
                    brandClassList = classifyData.getCommoditybrand();
                    twoClassList = classifyData.getCommoditytwoclass();

                    // Three columns, with item spacing taken from the x13 dimension resource.
                    brandRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                    brandRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.x13), false));
                    // The "brand" tag makes taps filter the shop list by "brandId". The "two" tag
                    // used for the second grid falls through to "classId".
                    brandRecyclerView.setAdapter(new BrandClassAdapter(context, brandClassList, "brand"));
                    brandRecyclerView.setNestedScrollingEnabled(false);
                    brandRecyclerView.setHasFixedSize(true);

                    secClassRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                    secClassRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.x13), false));
                    secClassRecyclerView.setAdapter(new BrandClassAdapter(context, twoClassList, "two"));
                    secClassRecyclerView.setNestedScrollingEnabled(false);
                    secClassRecyclerView.setHasFixedSize(true);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 一级分类列表适配器
     */
    class OneClassAdapter extends EasyAdapter {
        /**
         * Holds the adapter's data, used as given.
         */
        private List<CommodityType> mList;

        OneClassAdapter(Context mContext, List<CommodityType> list) {
            super(mContext);
            mList = list;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_classify_first_class;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            final CommodityType commodityType = mList.get(position);
            holder.getTextView(R.id.title_view).setText(commodityType.getName());
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // First-level taps use the key "oneclassId", which differs from the "classId"
                    // key used by type-2 banners and by second-level items.
                    ShopListActivity.openShopList(getActivity(), commodityType.getBcId(), "oneclassId", commodityType.getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * 品牌和二级分类列表适配器
     */
    class BrandClassAdapter extends EasyAdapter {
        private List<CommodityType> mList;
        /**
         * Only the exact string "brand" selects "brandId"; any other value, including "two",
         * selects "classId".
         */
        private String tag;

        BrandClassAdapter(Context mContext, List<CommodityType> list, String tag) {
            super(mContext);
            mList = list;
            this.tag = tag;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_classify_rec_class;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            final CommodityType commodityType = mList.get(position);
            holder.getTextView(R.id.title_view).setText(commodityType.getName());
            ImageLoadUtils.loadImage(context, commodityType.getImage(), holder.getImageView(R.id.goods_img_view));
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The key is worked out at tap time, so a setTag call made after binding still
                    // changes where the next tap goes.
                    String key = tag.equals("brand") ? "brandId" : "classId";
                    ShopListActivity.openShopList(getActivity(), commodityType.getBcId(), key, commodityType.getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
