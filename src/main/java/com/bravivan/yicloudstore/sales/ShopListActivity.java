/*
 * Shows a paged product list for one search (a keyword, category or brand taken from the launching
 * intent), with sort tabs, a filter dialog, hot-word suggestions and add-to-cart buttons. The
 * current query lives in reqMap, and the sort lives in payState and priceState. Every sort click,
 * filter result or hot-word tap rebuilds that state and calls refreshGoodsData, which resets
 * paging to page 1. getGoodsData sends reqMap plus the sort parameters, and its callbacks decide
 * between the empty layout and the list. Hot words from getHotKeyData feed both the empty layout
 * and the "no more" footer that GoodsAdapter appends after the last page.
 */
package com.bravivan.yicloudstore.sales;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseActivity;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.dialog.SaleMainFilterDialog;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.jicaihui.model.HomeGoodsInfo;
import com.bravivan.yicloudstore.jicaihui.model.ListGoodsData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.model.HotKeyInfo;
import com.bravivan.yicloudstore.sales.model.KeyWordData;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.view.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * View types for GoodsAdapter: every position below mList.size() is a product row, and the
     * single position equal to mList.size() is the footer.
     */
    private static final int VIEW_TYPE_GOODS = 0x02;
    private static final int VIEW_TYPE_FOOTER = 0x03;
    private HomeGoodsInfo goodsListData;
    private GoodsAdapter goodsAdapter;
    private HotWordAdapter hotNullAdapter;
    /**
     * Set to this activity in init(), which has to run before registerViews creates GoodsAdapter
     * with it.
     */
    private Context context;
    private RelativeLayout zhSearchLayout;
    private RelativeLayout xlSearchLayout;
    private RelativeLayout jgSearchLayout;
    private RelativeLayout sxSearchLayout;
    private LinearLayout floatLayout;
    private LinearLayout emptyLayout;
    private RefreshableRecyclerView refreshView;
    private AppBarLayout mAppBarLayout;
    private RecyclerView goodsRecyclerView;
    private RecyclerView empty_hot_word_recycler_view;
    private TextView tvPurchaseSearch;

    private TextView tvZhSearch;
    private TextView tvXlSearch;
    private TextView tvJgSearch;
    private ImageView ivJgSearch;

    private ImageView goTopBtn;
    private boolean payState = false;//是否按销量排序
    private int priceState = -1; //-1不按价格排序，1和2为两种价格排序
    /**
     * Text placed in the search box on every refresh and forwarded to the search screen; replaced
     * when a hot word is tapped.
     */
    private String seaName;
    /**
     * True only while a page-1 request is in flight, so onSuccess knows to clear the old rows
     * before appending; reset to false after each response.
     */
    private boolean refresh;
    /**
     * Last keyword saved from reqMap before a filter clears it, so that clearing every filter goes
     * back to the keyword search.
     */
    private String keyName;
    private LinearLayout changeWordLayout;
    /**
     * Footer row view, created in addFooterView and read by onCreateViewHolder when it builds the
     * footer holder.
     */
    private View footerView;

    /**
     * Starts this screen with one search condition: seaType becomes the request parameter name and
     * seaValue its value, as read back by init().
     */
    public static void openShopList(Context activity, String seaValue, String seaType, String seaName) {
        Intent intent = new Intent(activity, ShopListActivity.class);
        intent.putExtra("seaValue", seaValue);
        intent.putExtra("seaType", seaType);
        intent.putExtra("seaName", seaName);
        activity.startActivity(intent);
    }

    /**
     * Reuses a running instance for a new search. Filters and reqMap are cleared before init() so
     * that the old condition does not carry over. The sort UI is reset, and initViews then
     * refetches hot words and reloads page 1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        filterOneClassId = "";
        filterBrandId = "";
        filterTwoClassId = "";
        reqMap.clear();

        ivJgSearch.setImageResource(R.mipmap.icon_switch_nor);
        tvZhSearch.setTextColor(Color.parseColor("#E62129"));
        tvXlSearch.setTextColor(Color.parseColor("#292929"));
        tvJgSearch.setTextColor(Color.parseColor("#292929"));
        priceState = -1;
        payState = false;

        init();
        initViews();
    }

    /**
     * Builds the starting query from the extras. For example, seaType "brandId" with seaValue "12"
     * puts brandId=12 into reqMap and also sets filterBrandId, so the filter dialog opens with
     * that brand selected. If there are no extras, reqMap stays as it is.
     */
    private void init() {
        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            seaName = bundle.getString("seaName");
            reqMap.put(bundle.getString("seaType"), bundle.getString("seaValue"));

            if ("oneclassId".equals(bundle.getString("seaType"))) {
                filterOneClassId = bundle.getString("seaValue");
            } else if ("brandId".equals(bundle.getString("seaType"))) {
                filterBrandId = bundle.getString("seaValue");
            }
        }
    }

    /**
     * The order matters: init() supplies context and reqMap, findViews binds views and then chains
     * to registerViews and initViews, which sends the first requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shop_list);
        init();
        findViews();
    }


    @Override
    protected void findViews() {
        mAppBarLayout = findViewById(R.id.app_bar);
        tvPurchaseSearch = findViewById(R.id.tv_purchase_search);

        zhSearchLayout = findViewById(R.id.zh_search_layout);
        xlSearchLayout = findViewById(R.id.xl_search_layout);
        jgSearchLayout = findViewById(R.id.jg_search_layout);
        sxSearchLayout = findViewById(R.id.sx_search_layout);

        tvZhSearch = findViewById(R.id.tv_zh_search);
        tvXlSearch = findViewById(R.id.tv_xl_search);
        tvJgSearch = findViewById(R.id.tv_jg_search);
        ivJgSearch = findViewById(R.id.iv_jg_search);

        goTopBtn = findViewById(R.id.iv_search_zd);
        floatLayout = findViewById(R.id.float_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        refreshView = findViewById(R.id.goods_recycler_view);
        // The list itself is the RecyclerView wrapped by the refreshable view; load-more is
        // handled by the wrapper.
        goodsRecyclerView = refreshView.getRecyclerView();

        changeWordLayout = findViewById(R.id.change_word_layout);
        empty_hot_word_recycler_view = findViewById(R.id.empty_hot_word_recycler_view);

        registerViews();
    }

    @Override
    protected void registerViews() {
        tvPurchaseSearch.setOnClickListener(this);
        zhSearchLayout.setOnClickListener(this);
        xlSearchLayout.setOnClickListener(this);
        jgSearchLayout.setOnClickListener(this);
        sxSearchLayout.setOnClickListener(this);
        findViewById(R.id.iv_search_back_home).setOnClickListener(this);
        findViewById(R.id.iv_search_result_back).setOnClickListener(this);
        goTopBtn.setOnClickListener(this);

        // Created here rather than in onCreate because context is only set once init() has run.
        goodsAdapter = new GoodsAdapter(context);

        // Load-more asks for the next page, which is appended because refresh is false.
        refreshView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadGoodsData();
            }
        });

        refreshView.setEnabled();
        goodsRecyclerView.setAdapter(goodsAdapter);
        // Casts to LinearLayoutManager, so the inner RecyclerView must use one. The float layout
        // appears once the first visible row is past index 6, that is from position 7 on.
        goodsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                floatLayout.setVisibility(layoutManager.findFirstVisibleItemPosition() > 6 ? View.VISIBLE : View.GONE);
            }
        });

        // Glide image requests are paused while the list moves and resumed when it settles, which
        // keeps scrolling from starting many loads.
        goodsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(YiStoreApp.getInstance()).resumeRequests();
                } else {
                    Glide.with(YiStoreApp.getInstance()).pauseRequests();
                }
            }
        });

        initViews();
    }

    /**
     * Called again from onNewIntent. getHotKeyData is written to reuse its adapter on repeat
     * calls, and comprehensiveClick always reloads page 1.
     */
    @Override
    protected void initViews() {
        getHotKeyData();
        comprehensiveClick();
    }

    /**
     * 综合点击
     */
    private void comprehensiveClick() {
        ivJgSearch.setImageResource(R.mipmap.icon_switch_nor);
        tvZhSearch.setTextColor(Color.parseColor("#E62129"));
        tvXlSearch.setTextColor(Color.parseColor("#292929"));
        tvJgSearch.setTextColor(Color.parseColor("#292929"));
        priceState = -1;
        payState = false;
        refreshGoodsData();
    }

    /**
     * 点击销量
     */
    private void saleClick() {
        ivJgSearch.setImageResource(R.mipmap.icon_switch_nor);
        tvZhSearch.setTextColor(Color.parseColor("#292929"));
        tvXlSearch.setTextColor(Color.parseColor("#E62129"));
        tvJgSearch.setTextColor(Color.parseColor("#292929"));
        priceState = -1;
        payState = true;
        refreshGoodsData();
    }

    /**
     * 点击价格
     */
    private void priceClick() {
        if (priceState == 1) {
            ivJgSearch.setImageResource(R.mipmap.icon_switch_up);
            priceState = 2;
        } else {
            ivJgSearch.setImageResource(R.mipmap.icon_switch_down);
            priceState = 1;
        }
        tvZhSearch.setTextColor(Color.parseColor("#292929"));
        tvXlSearch.setTextColor(Color.parseColor("#292929"));
        tvJgSearch.setTextColor(Color.parseColor("#E62129"));
        payState = false;
        refreshGoodsData();
    }

    /**
     * Selected filter ids; an empty string means no selection. They are passed into the filter
     * dialog so it opens with the current choice.
     */
    private String filterOneClassId = "";
    private String filterBrandId = "";
    private String filterTwoClassId = "";
    /**
     * Query parameters for the list request, other than paging and sort. It holds either a single
     * init or keyword condition, or the three filter ids.
     */
    private Map<String, String> reqMap = new HashMap<>();

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_search_result_back:
                finish();
                break;

            case R.id.tv_purchase_search://商城搜索
                // isNoRandom is passed as 1 and seaName is passed so the search screen starts from
                // the current text.
                Bundle bundle = new Bundle();
                bundle.putString("seaName", seaName);
                bundle.putInt("isNoRandom", 1);
                JumpUtil.jump(context, PurchaseSearchFragment.class.getName(), "商城搜索", bundle);
                break;
            case R.id.iv_search_back_home:
                // Opens the shop main screen with argument 0, then closes this list.
                PurchaseActivity.openShopMain(this, 0);
                finish();
                break;
            case R.id.iv_search_zd:
                goTop();
                break;
            case R.id.zh_search_layout://综合点击
                comprehensiveClick();
                break;
            case R.id.xl_search_layout://销量点击
                saleClick();
                break;
            case R.id.jg_search_layout://价格点击
                priceClick();
                break;
            case R.id.sx_search_layout://筛选点击
                SaleMainFilterDialog dialog = SaleMainFilterDialog.getInstance(context, filterBrandId, filterOneClassId, filterTwoClassId, new SaleMainFilterDialog.FilterListener() {
                    @Override
                    public void onFilter(String brandId, String oneId, String twoId) {
                        // The keyword is remembered before reqMap is cleared. If the map has no
                        // "name" entry, keyName keeps its earlier value.
                        if (reqMap.get("name") != null) {
                            keyName = reqMap.get("name");
                        }

                        reqMap.clear();

                        // If all three ids are empty, the filter is cleared and only the
                        // remembered keyword is searched. Otherwise the keyword is dropped and all
                        // three ids are sent, including any that are empty strings.
                        if (brandId.equals("") && oneId.equals("") && twoId.equals("")) {
                            filterBrandId = "";
                            filterOneClassId = "";
                            filterTwoClassId = "";
                            reqMap.put("name", keyName);
                        } else {
                            filterBrandId = brandId;
                            filterOneClassId = oneId;
                            filterTwoClassId = twoId;
                            reqMap.put("brandId", filterBrandId);
                            reqMap.put("oneclassId", filterOneClassId);
                            reqMap.put("twoclassId", filterTwoClassId);
                        }
                        comprehensiveClick();
                    }

                    @Override
                    public void onReset() {

                    }
                });
                dialog.show(getSupportFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls the list to the first row and expands a collapsed app bar by setting its behavior
     * offset back to 0. That offset is only written when it is not already 0.
     */
    private void goTop() {
        goodsRecyclerView.scrollToPosition(0);
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams())
                .getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    /**
     * Starts a fresh query at page 1 with refresh set, so onSuccess replaces the rows instead of
     * appending to them.
     */
    private void refreshGoodsData() {
        tvPurchaseSearch.setText(seaName);
        pageNo = 1;
        refresh = true;
        getGoodsData();
    }

    /**
     * Moves to the next page before the request. Both failure paths step pageNo back so that a
     * retry asks for the same page again.
     */
    private void loadGoodsData() {
        pageNo++;
        getGoodsData();
    }

    /**
     * Starts at 0, but refreshGoodsData sets it to 1 before the first request, so page numbers
     * sent are 1-based.
     */
    private int pageNo = 0;

    private void getGoodsData() {
        RequestBuilder builder = RequestBuilder.post();
        builder.url("https://api.shop.example/commodity/search/storeSearch");
        // Each request asks for 10 items of the given page.
        builder.addParameter("pageNo", pageNo + "");
        builder.addParameter("pageSize", "10");

        // Every reqMap entry is sent as a parameter. HashMap gives no fixed order for them.
        Set<String> keys = reqMap.keySet();
        for (String key : keys) {
            builder.addParameter(key, reqMap.get(key));
        }
        // A price order is sent only when a price tab is active (1 or 2), and a sales order only
        // when payState is true; the click handlers keep the two apart.
        if (priceState > 0) {
            builder.addParameter("orderId", priceState == 1 ? "0" : "1");
        }

        if (payState) {
            builder.addParameter("payId", "0");
        }

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
                refresh = false;
                // A failure beyond page 1 is a load-more failure, so the items already shown stay,
                // pageNo steps back to the last page shown and loading is enabled again. A failure
                // on page 1 shows the empty layout.
                if (pageNo > 1) {
                    pageNo--;
                    refreshView.complete();
                    refreshView.setEnabled();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    goodsRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                // Any response ends the pull or load-more spinner and re-enables loading.
                // setCanLoadMore below then decides whether more pages may be requested.
                refreshView.complete();
                refreshView.setEnabled();
                if (result.isSuccess()) {
                    goodsListData = result.convertDataToObject(HomeGoodsInfo.class);
                    List<ListGoodsData> goodsList = goodsListData.getData();

                    // An empty first page shows the empty layout with its hot words. An empty
                    // later page falls through, appends nothing, and still updates the load-more
                    // state.
                    if (pageNo == 1 && goodsList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        goodsRecyclerView.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        goodsRecyclerView.setVisibility(View.VISIBLE);
                        if (refresh) {
                            goodsAdapter.clearData();
                        }
                        goodsAdapter.setData(goodsList);

                        // For example, with 3 total pages, pages 1 and 2 leave load-more on. Page
                        // 3 turns it off and adds the "no more" footer below.
                        refreshView.setCanLoadMore(goodsListData.getTotalPageCount() > pageNo);
                        goodsAdapter.notifyDataSetChanged();

                        // The footer is added after notifyDataSetChanged and inserted through
                        // notifyItemInserted. clearData drops it again on the next refresh.
                        if (goodsListData.getTotalPageCount() <= pageNo) {
                            //没有更多的数据
                            goodsAdapter.addFooterView(LayoutInflater.from(context).inflate(R.layout.view_shop_good_list_no_more, null));
                        }

                    }
                } else if (pageNo > 1) {
                    // A refused load-more keeps the list, as a failed one does.
                    pageNo--;
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    goodsRecyclerView.setVisibility(View.GONE);
                }
                refresh = false;
            }
        });
    }

    /**
     * Posts one add-to-cart request for a product id and quantity. The server message is shown
     * when the add is refused, and a network failure only hides the loading dialog.
     */
    private void addCart(int goodsId, int count) {
        RequestBuilder requestBuilder = RequestBuilder.post();
        requestBuilder.url("https://api.shop.example/shopcart/add");
        requestBuilder.addParameter("spuid", "" + goodsId);
        requestBuilder.addParameter("num", "" + count);
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    ToastUtil.show("成功加入购物车");
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    private HotKeyInfo hotKeyInfo;

    /**
     * Loads the first 10 hot keywords without a loading dialog. Failures are ignored, so
     * hotKeyInfo stays null or keeps its previous value.
     */
    private void getHotKeyData() {
        RequestBuilder requestBuilder = RequestBuilder.get();
        requestBuilder.url("https://api.shop.example/keyword/findKeyWord");
        requestBuilder.addParameter("pageNo", "1");
        requestBuilder.addParameter("pageSize", "10");
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    hotKeyInfo = result.convertDataToObject(HotKeyInfo.class);
                    // The layout manager and item decoration are set up only on the first success.
                    // Later calls, such as the one made from onNewIntent, only swap the data, so
                    // the spacing decoration is never added twice.
                    if (hotNullAdapter == null) {
                        empty_hot_word_recycler_view.setLayoutManager(new LinearLayoutManager(ShopListActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        empty_hot_word_recycler_view.addItemDecoration(new RefreshableRecyclerView.LinearItemDecoration(getResources().getDimensionPixelSize(R.dimen.x16), 0, 0, 0, true));
                        hotNullAdapter = new HotWordAdapter(context, hotKeyInfo.getData());
                        empty_hot_word_recycler_view.setAdapter(hotNullAdapter);
                    } else {
                        hotNullAdapter.setDataList(hotKeyInfo.getData());
                        hotNullAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Horizontal list of keyword chips, used both in the empty layout and in the list footer.
     * Tapping a chip starts a new keyword search.
     */
    class HotWordAdapter extends EasyAdapter {

        List<KeyWordData> dataList;

        private HotWordAdapter(Context mContext, List<KeyWordData> dataList) {
            super(mContext);
            this.dataList = dataList;
        }

        /**
         * Replaces the list without notifying; the caller calls notifyDataSetChanged.
         */
        public void setDataList(List<KeyWordData> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_purchase_search;
        }

        @Override
        public void onBindViewHolder(final EasyViewHolder holder, int position) {
            final String name = dataList.get(position).getKeyName();
            holder.getTextView(R.id.tv_purchase_search).setText(name);
            // A tapped keyword replaces the whole query: filters and reqMap are cleared, the query
            // becomes only name=keyword, and seaName is updated so the search box shows it after
            // refresh. The list then scrolls to the top and reloads in the default sort.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvPurchaseSearch.setText(name);
                    filterOneClassId = "";
                    filterBrandId = "";
                    filterTwoClassId = "";
                    reqMap.clear();
                    reqMap.put("name", name);
                    seaName = name;
                    goTop();
                    comprehensiveClick();
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Product list adapter with an optional trailing footer. mList only grows through setData, and
     * it is emptied by clearData on refresh. neither of those calls notifies, so getGoodsData
     * calls notifyDataSetChanged.
     */
    private class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListGoodsData> mList = new ArrayList<>();
        private Context mContext;
        private boolean haveFooter;

        GoodsAdapter(Context context) {
            mContext = context;
        }

        /**
         * Also removes the footer flag, so a refreshed list shows no footer until its last page
         * arrives.
         */
        private void clearData() {
            haveFooter = false;
            mList.clear();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_FOOTER:
                    // The footer holder wraps the activity's footerView, which addFooterView has
                    // set before any footer position exists.
                    holder = new EasyViewHolder(footerView);
                    break;
                default:
                    holder = new GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop_goods_list, null));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_FOOTER:
                    break;
                default:

                    GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
                    final ListGoodsData goodsData = mList.get(position);
                    // The "@!350" suffix is appended to every image URL before loading.
                    String image = goodsData.getImage() + "@!350";
                    ImageLoadUtils.loadImage(YiStoreApp.getInstance(), image, holder.coverImg);

                    // The icon is shown only for items where isCrub() is true; for those, the
                    // title is indented with three full-width spaces.
                    holder.iconJc.setVisibility(goodsData.isCrub() ? View.VISIBLE : View.GONE);

                    holder.titleView.setText(goodsData.isCrub() ? "　　　"+goodsData.getName() : goodsData.getName());
                    holder.tvJcPrice.setText(Utils.getRMBMoneyString(goodsData.getTradeprice()));
                    // setFlags replaces every paint flag, leaving only strike-through and
                    // anti-aliasing on the original price.
                    holder.tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    holder.tvOriginPrice.setText(Utils.getRMBMoneyString(goodsData.getRetailprice()));

                    String payCountStr;
                    payCountStr = goodsData.getPaycount() + "人付款";
                    holder.buyNumView.setText(payCountStr);

                    // NoDoubleClickListener is used so that repeated taps on a row open the detail
                    // screen through onNoDoubleClick.
                    holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            GoodsDetailFragment.showGoodsDetail(mContext, (goodsData.getId()) + "");

                        }
                    });
                    holder.addCarBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Normal items are added one at a time. Items where isCrub() is true
                            // are added at their minimum purchase count.
                            int count = 1;
                            if (goodsData.isCrub()) {
                                count = goodsData.getMinpaycount();
                            }
                            addCart(goodsData.getId(), count);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // For example, 20 products with the footer gives 21 rows, and position 20 is the
            // footer.
            return haveFooter ? mList.size() + 1 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // Position mList.size() can only be requested when haveFooter is set, because
            // getItemCount does not reach it otherwise.
            if (position == mList.size()) {
                viewType = VIEW_TYPE_FOOTER;
            } else {
                viewType = VIEW_TYPE_GOODS;
            }
            return viewType;
        }

        /**
         * Sizes the footer to full width and the y165 dimension height. It fills the footer's own
         * hot-word list only if the keywords have already loaded. The footer is announced as the
         * last position once haveFooter makes it count.
         */
        private void addFooterView(View view) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.y165));
            view.setLayoutParams(params);
            RecyclerView recyclerView = view.findViewById(R.id.hot_word_recycler_view);
            if (hotKeyInfo!=null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new RefreshableRecyclerView.LinearItemDecoration(getResources().getDimensionPixelSize(R.dimen.x16), 0, 0, 0, true));
                recyclerView.setAdapter(new HotWordAdapter(context, hotKeyInfo.getData()));
            }
            footerView = view;
            haveFooter = true;
            notifyItemInserted(getItemCount() - 1);
        }

        /**
         * Appends without notifying; the caller decides whether to clear first and when to notify.
         */
        public void setData(List<ListGoodsData> list) {
            mList.addAll(list);
        }

        /**
         * Caches the row's child views once per holder, so that binding does not have to look them
         * up again.
         */
        class GoodsViewHolder extends RecyclerView.ViewHolder {
            ImageView coverImg;
            ImageView iconJc;
            TextView titleView;
            TextView tvJcPrice;   //价格
            TextView tvOriginPrice; //原价
            TextView buyNumView;
            ImageView addCarBtn;

            GoodsViewHolder(View view) {
                super(view);
                coverImg = view.findViewById(R.id.cover_img);
                iconJc = view.findViewById(R.id.icon_jc);
                titleView = view.findViewById(R.id.title_view);
                tvJcPrice = view.findViewById(R.id.tv_jc_price);
                tvOriginPrice = view.findViewById(R.id.tv_origin_price);
                buyNumView = view.findViewById(R.id.buy_num_view);
                addCarBtn = view.findViewById(R.id.add_car_btn);
            }
        }
    }
}
