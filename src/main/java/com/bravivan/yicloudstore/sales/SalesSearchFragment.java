/*
 * Searches goods by name and shows the matches as a paged two-column grid, ten per request, using
 * the commodity endpoint with empty class filters. onCreate builds the list and sends a first
 * request at once. After that, the keyboard's search action starts a new search through refresh,
 * and reaching the list end calls getNextPage. Every result page is appended to the commodities
 * list that GoodsAdapter draws from. The back button finishes the hosting activity with a slide
 * animation.
 */
package com.bravivan.yicloudstore.sales;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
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
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class SalesSearchFragment extends BaseNotifyFragment implements PageLoadView {

    private RefreshableRecyclerView recyclerView;
    private EditText searchBar;


    /**
     * Last page requested. refresh sets it to 0, so the first request asks for page 1.
     */
    private int pageNo;

    private GoodsAdapter goodsAdapter;
    private List<Commodity> commodities;

    /**
     * 每一页展示多少条数据
     */
    private static final int PAGE_SIZE = 10;

    private void init() {
        commodities = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(getContext());

        initSize();
    }


    /**
     * 商品结构体的内容的宽度
     */
    private int goodsItemWidth;

    private void initSize() {
        int borderWidth = ScreenUtil.dip2px(1);
        int screenWidth = ScreenUtil.getScreenWidth();
        // Half the screen width after subtracting eight 1-dp borders. For example, a 720 px screen
        // with dip2px(1) returning 2 gives (720 - 8 - 8) / 2.0 = 352 px per square image.
        goodsItemWidth = (int) ((screenWidth - 4 * borderWidth - 4 * borderWidth) / 2.0f);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init runs first so that registerViews attaches an adapter that already exists.
        init();

        setContentView(R.layout.fragment_sales_search);
        setEmptyLayoutId(R.layout.fragment_search_empty);
        findViews();
        registerViews();

        // The first search runs inside onCreate with whatever text the bar holds at that moment,
        // before the user has typed anything.
        refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getContainerActivity().hideNavigationBar();

        // Focus goes to the search bar and the input method opens once the view exists, so typing
        // can start right away.
        searchBar.requestFocus();
        Utils.openInputMethod(searchBar.getContext(), searchBar);
    }

    @Override
    protected void findViews() {
        super.findViews();

        recyclerView = findView(R.id.refreshable_recycler_view);

        searchBar = findView(R.id.sales_search_input);
    }

    @Override
    protected void registerViews() {
        super.registerViews();

        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.getRecyclerView().setAdapter(goodsAdapter);
        recyclerView.setEnabled();

        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. Other actions return false and are
                // left unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchBar.getText().toString().trim();
                    // A blank or all-space entry shows a prompt, starts no request and keeps the
                    // current results.
                    if (TextUtils.isEmpty(key)) {
                        ToastUtil.show("请输入商品名称");
                        return false;
                    }

                    // Focus is dropped and the keyboard closed before the new search resets the
                    // list.
                    searchBar.clearFocus();
                    Utils.closeInputMethod(searchBar.getContext(), searchBar);

                    refresh();

                    return true;
                }
                return false;
            }
        });

        findView(R.id.sales_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContainerActivity activity = getContainerActivity();
                // With no container activity, the tap does nothing.
                if (activity != null) {
                    activity.finish();
                    // Called right after finish so that the closing screen uses the slide
                    // animations.
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // pageNo returns to 0 and load-more is switched off, so only the new first page can be
        // requested until its result arrives.
        pageNo = 0;
        commodities.clear();
        goodsAdapter.notifyDataSetChanged();

        recyclerView.setCanLoadMore(false);
        recyclerView.clear();

        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Raised before sending so the request carries the new number.
        pageNo++;
        // The name is read from the bar on every page request rather than kept from the search
        // that started the list, and it is trimmed as in the search action.
        request(RequestBuilder.post()
                        .url("https://cloudstore.example/commodity/findcommodity")
                        .addParameter("oneclassId", "")
                        .addParameter("twoclassId", "")
                        .addParameter("pageNo", "" + pageNo)
                        .addParameter("name", searchBar.getText().toString().trim())
                        .addParameter("pageSize", "" + PAGE_SIZE),
                new RequestListener() {

                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    // On failure the loading state ends and pageNo steps back, so the next
                    // load-more asks for the same page again; the list stays as it is.
                    @Override
                    public void onFail(Throwable t) {
                        finishLoading();
                        pageNo--;


                    }

                    @Override
                    public void onSuccess(Response result) {
                        finishLoading();


                        if (result.isSuccess()) {
                            PageData pageData = result.convertDataToObject(PageData.class);

                            List<Commodity> resultList = pageData.convertData(Commodity.class);


                            // Ten or more results turn load-more on and fewer turn it off. For 14
                            // matches, page 1 returns 10 and enables it, then page 2 returns 4 and
                            // disables it.
                            if (resultList.size() >= PAGE_SIZE) {
                                recyclerView.setCanLoadMore(true);
                            } else {
                                recyclerView.setCanLoadMore(false);
                            }

                            commodities.addAll(resultList);

                            // Checked after appending, so the empty layout appears only when the
                            // whole search produced nothing.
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
        recyclerView.setEnabled();
    }

    @Override
    public void finishLoading() {
        // Both callbacks call finishLoading first, so this runs whether the request succeeded or
        // failed.
        recyclerView.complete();
        recyclerView.setEnabled();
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
            // The layout resource id serves as the view type, which getItemLayout returns
            // unchanged. Even positions use the left-item layout and odd positions the right-item
            // layout, matching the two grid columns.
            return position % 2 == 0 ? R.layout.item_sale_goods_left : R.layout.item_sale_goods_right;
        }

        @Override
        public int getItemLayout(int viewType) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            final Commodity data = commodities.get(position);

            // The image is resized on every bind so that recycled views keep the goodsItemWidth
            // square.
            holder.getImageView(R.id.goods_image).setLayoutParams(new RelativeLayout.LayoutParams(goodsItemWidth, goodsItemWidth));
            holder.getTextView(R.id.goods_name).setText(data.getName());
            holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(data.getTradeprice()));
            ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(data.getImage()), holder.getImageView(R.id.goods_image));
            holder.getTextView(R.id.goods_trade_price).setText(Utils.getRMBMoneyString(data.getRetailprice()));

            // data is final, so each row's listener opens the detail page for the item bound at
            // this moment.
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
