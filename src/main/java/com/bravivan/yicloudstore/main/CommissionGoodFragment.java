/*
 * Shows a paged list of items from a server, lets the user tick some of them, and posts one
 * commission ratio for the ticked items. The commissionType argument picks the list URL, how the
 * reply is parsed, whether search and multi-select are offered, and which parameter carries the
 * ids. On creation the screen loads the store's allowed rebate range and the first page. Swipe
 * refresh, load-more and search all go through refresh and getNextPage. Ticks live in three
 * structures keyed by row position that are cleared whenever a new list replaces the old one, and
 * a successful submit closes the screen with result 19.
 */
package com.bravivan.yicloudstore.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.dialog.CommissionInputDialog;
import com.bravivan.yicloudstore.main.model.CommissionGood;
import com.bravivan.yicloudstore.main.model.CommissionRebateData;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * desc: 佣金商品设置
 */

public class CommissionGoodFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    private FrameLayout searchLayout;
    private EditText searchEditText;
    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * The last tick image set on, so that in single-choice mode (type 4) it can be switched back
     * off before another row is ticked.
     */
    private ImageView selectImgView;
    /**
     * Sent as the "name" filter on every page request while it is non-empty; it is only replaced
     * by a non-empty search submit.
     */
    private String searchValue = "";
    /**
     * The 1-based number of the page last requested: refresh sets it to 0 and getNextPage
     * increments it before sending.
     */
    private int pageNo = 0;
    /**
     * True from a swipe refresh until its reply arrives. While it is true, rows being bound are
     * forced to unticked and the reply replaces the list instead of appending to it.
     */
    private boolean isRefresh = false;
    /**
     * Set by a search submit so that its reply replaces the list. Load-more sets it back to false.
     */
    private boolean isSearch = false;
    /**
     * Ids of ticked items as strings, which are joined into the addRebate request. They are added
     * on tick and removed by string match on untick or rebind.
     */
    private List<String> goodIdList;
    private List<CommissionGood> commissionGoods;
    /**
     * Position to tick state (1 ticked, 0 or absent unticked).
     */
    private SparseIntArray stateArray;
    /**
     * Position to the item id last ticked there. It is used to find the string to remove from
     * goodIdList.
     */
    private SparseIntArray goodArray;
    private int commissionType;
    /**
     * Null until findStoreDefaultRebate succeeds; while null the set button does nothing once
     * items are ticked.
     */
    private CommissionRebateData commissionRebateData;
    /**
     * Indexed by commissionType to name the parameter that carries the comma-joined ids, e.g. type
     * 3 sends "spuIds" and type 4 sends "seriesId".
     */
    private String[] typeIdParams = {"", "", "", "spuIds", "seriesId", "classId", "brandId"};
    // 前三项补空，使下标与 commissionType 一致
    private String[] typeUrls = {"",
            "",
            "",
            "https://store.example/commodity/findCommodityByRebate",
            "https://store.example/commodity/findproductlist"
    };


    /**
     * Entry point: puts commissionType into the arguments and opens this screen through
     * JumpUtil.jumpForResult with the caller's request code.
     */
    public static void openThisView(Fragment fragment, String title, int commissionType, int reqCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("commissionType", commissionType);
        JumpUtil.jumpForResult(fragment, CommissionGoodFragment.class.getName(), title, bundle, reqCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_commission_good);
        setEmptyLayoutId(R.layout.fragment_sales_empty);
        // init must run before findViews: findViews attaches the adapter that init creates, and
        // registerViews reads the commissionType that init loads.
        init();
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            commissionType = bundle.getInt("commissionType");
        }
        goodIdList = new ArrayList<>();
        stateArray = new SparseIntArray();
        goodArray = new SparseIntArray();
        commissionGoods = new ArrayList<>();
        // Rows read commissionGoods directly, so any change to that list shows only after
        // notifyDataSetChanged.
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_commission_good;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                CommissionGood commissionGood = commissionGoods.get(position);
                ImageView commissionGoodImage = holder.getImageView(R.id.commission_good_image);
                // Only the first image of each item is shown.
                String imageUrl = commissionGood.getImageList().get(0);
                ImageLoadUtils.loadImage(getContext(), imageUrl, commissionGoodImage);

                TextView commissionGoodName = holder.getTextView(R.id.commission_good_name);
                String goodName = commissionGood.getName();
                commissionGoodName.setText(goodName);

                // Prices are shown only for type 3 rows.
                if (commissionType == 3) {
                    holder.getView(R.id.goods_layout).setVisibility(View.VISIBLE);
                    TextView commissionGoodRetail = holder.getTextView(R.id.commission_good_retail);
                    String retailPrice = "零售：" + commissionGood.getRetailprice();
                    commissionGoodRetail.setText(retailPrice);

                    TextView commissionGoodTrade = holder.getTextView(R.id.commission_good_trade);
                    String tradePrice = "批发：" + commissionGood.getTradeprice();
                    commissionGoodTrade.setText(tradePrice);
                }

                LinearLayout goodCheckLayout = holder.getView(R.id.commission_good_check_layout);
                ImageView goodCheckImage = holder.getImageView(R.id.commission_good_check);
                // The listener is attached first and the tick image is then repainted from
                // stateArray, so a recycled holder shows the state of its new position rather than
                // the old one.
                selectCommissionGood(goodCheckLayout, goodCheckImage, commissionGood, position);
                setCommissionGoodState(goodCheckImage, position);
            }

            @Override
            public int getItemCount() {
                return commissionGoods.size();
            }
        };
    }

    @Override
    protected void findViews() {
        findViewById(R.id.set_commission).setOnClickListener(this);
        searchLayout = findViewById(R.id.search_layout);
        searchEditText = findViewById(R.id.commission_good_search);
        recyclerView = findViewById(R.id.commission_good_recycler);
        recyclerView.getRecyclerView().setAdapter(adapter);

        registerViews();
        findStoreDefaultRebate();
        // The rebate-range request and the first page request are both sent here and are not
        // ordered against each other.
        refresh();
    }

    @Override
    protected void registerViews() {
        // Search is hidden for type 4.
        if (commissionType == 4) {
            searchLayout.setVisibility(View.GONE);
        }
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
                // Load-more appends: both flags are cleared so the reply is added to the current
                // list.
                isRefresh = false;
                isSearch = false;
                getNextPage();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeInputMethod(getContext(), searchEditText);
                    // An empty submit keeps the filter of the list shown for the next refresh or
                    // load-more.
                    String value = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtil.show("请输入搜索内容");
                    } else {
                        searchValue = value;
                        // The ticks are kept by position, so a new search starts unticked.
                        stateArray.clear();
                        goodArray.clear();
                        goodIdList.clear();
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
        int id = v.getId();
        switch (id) {
            case R.id.set_commission:
                // The rebate dialog opens only when at least one item is selected and the store's
                // rebate range has come back.
                int size = goodIdList.size();
                if (size == 0) {
                    ToastUtil.show("未选择");
                } else if (commissionRebateData != null) {
                    CommissionInputDialog dialog = CommissionInputDialog.newInstance(
                            "取消", "确定",
                            commissionRebateData.getStartRange(),
                            commissionRebateData.getEndRange());
                    dialog.setOperator(new CommissionInputDialog.Operator() {
                        @Override
                        public void clickPositiveButton(String commission) {
                            if (TextUtils.isEmpty(commission)) {
                                ToastUtil.show("请输入佣金比例值");
                                return;
                            }
                            double inputDob = Double.parseDouble(commission);
                            // Both bounds are inclusive. With a range of 0 to 5, an input of 5 is
                            // accepted and 5.5 shows the range hint.
                            if (inputDob < commissionRebateData.getStartRange()
                                    || inputDob > commissionRebateData.getEndRange()) {
                                ToastUtil.show("请输入" + Utils.getFriendNumber(commissionRebateData.getStartRange()) +
                                        "~" + Utils.getFriendNumber(commissionRebateData.getEndRange()) + "之间的数字");
                            } else {
                                addStoreGoodRebate(commission);
                            }
                        }

                        @Override
                        public void clickNegativeButton() {

                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
                break;
        }
    }

    private void selectCommissionGood(LinearLayout goodCheckLayout, final ImageView goodCheckImage,
                                      final CommissionGood commissionGood, final int index) {
        goodCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position never ticked reads 0 from SparseIntArray, so it takes the tick
                // branch.
                int currentState = stateArray.get(index);
                switch (currentState) {
                    case 0:
                        // Single choice: the old tick image is turned off and all three selection
                        // stores are emptied before the new item is added, so goodIdList holds one
                        // id.
                        if (commissionType == 4) { //commission type=4 只能单选
                            if (selectImgView != null) {
                                selectImgView.setImageResource(R.mipmap.icon_common_gou_nor);
                            }
                            goodIdList.clear();
                            stateArray.clear();
                            goodArray.clear();
                        }
                        goodCheckImage.setImageResource(R.mipmap.icon_common_gou_hov);
                        goodIdList.add(commissionGood.getId() + "");
                        stateArray.put(index, 1);
                        goodArray.put(index, commissionGood.getId());
                        selectImgView = goodCheckImage;
                        break;
                    case 1:
                        goodCheckImage.setImageResource(R.mipmap.icon_common_gou_nor);
                        stateArray.put(index, 0);
                        // Every entry equal to this position's id string is removed, including
                        // duplicates.
                        Iterator iterator = goodIdList.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equals(goodArray.get(index) + "")) {
                                iterator.remove();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Called on each bind to repaint the tick. When the row is unticked, it also drops that row's
     * id from goodIdList so the submitted ids follow what is shown.
     */
    private void setCommissionGoodState(ImageView goodCheckImage, int index) {
        // While isRefresh is true (until the refreshed list arrives), every row that is bound is
        // forced back to unselected.
        if (isRefresh) {
            stateArray.put(index, 0);
        }
        int state = stateArray.get(index);
        if (1 == state) {
            goodCheckImage.setImageResource(R.mipmap.icon_common_gou_hov);
        } else {
            goodCheckImage.setImageResource(R.mipmap.icon_common_gou_nor);
            Iterator iterator = goodIdList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(goodArray.get(index) + "")) {
                    iterator.remove();
                }
            }
        }
    }

    private void findStoreDefaultRebate() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://store.example/rebate/findStoreDefaultRebate")
                .addParameter("storeId", AppUser.getUser().getStoreId());
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable exception) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                // On failure or an unsuccessful reply the range stays as it was, which leaves the
                // set button without a dialog.
                if (result.isSuccess()) {
                    commissionRebateData = result.convertDataToObject(CommissionRebateData.class);
                }
            }
        });
    }

    private void addStoreGoodRebate(String commission) {
        // Ids are joined with commas, e.g. ["12","34"] becomes "12,34".
        String goodIdListStr = StringUtils.join(goodIdList.toArray(), ",");
        RequestBuilder builder = RequestBuilder.post().url("https://store.example/rebate/addRebate")
                .addParameter("storeId", AppUser.getUser().getStoreId())
                .addParameter("ratioNumber", commission)
                .addParameter("applyScopeType", commissionType + "")
                .addParameter(typeIdParams[commissionType], goodIdListStr);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable exception) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("设置成功");
                    // The activity is closed with result code 19 only when the server reports
                    // success; otherwise its message is shown and the screen stays open.
                    getActivity().setResult(19);
                    getActivity().finish();
                } else {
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

    /**
     * Each call requests the next page of 10 items. Whether the reply replaces or extends
     * commissionGoods depends on isRefresh and isSearch at the time it arrives.
     */
    @Override
    public void getNextPage() {
        pageNo++;
        // typeUrls has list URLs only at indexes 3 and 4.
        RequestBuilder builder = RequestBuilder.post().url(typeUrls[commissionType]);
        if (!TextUtils.isEmpty(searchValue)) {
            builder.addParameter("name", searchValue);
        }
        builder.addParameter("pageNo", pageNo + "");
        builder.addParameter("pageSize", "10");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable exception) {
                // After a failed request load-more stays off until a later successful page turns
                // it back on.
                recyclerView.setCanLoadMore(false);
                finishLoading();
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    // Only isRefresh is reset here. isSearch stays true until the next load-more,
                    // so a reply arriving before then also replaces the list.
                    if (isRefresh || isSearch) {
                        commissionGoods.clear();
                        // The ticks are kept by position, so the new list starts unticked.
                        stateArray.clear();
                        goodArray.clear();
                        goodIdList.clear();
                        isRefresh = false;
                    }
                    List<CommissionGood> tempList = null;
                    // Type 3 replies wrap the items in a PageData page, while type 4 replies are a
                    // plain list.
                    if (commissionType == 3) {
                        PageData data = result.convertDataToObject(PageData.class);
                        tempList = data.convertData(CommissionGood.class);
                    } else if (commissionType == 4) {
                        tempList = result.convertDataToList(CommissionGood.class);
                    }
                    commissionGoods.addAll(tempList);
                    // The empty view is shown only when the first page comes back empty; an empty
                    // later page just ends paging.
                    if (tempList.size() <= 0 && pageNo == 1) {
                        loadingEmpty();
                    }
                    // Type 4 is never paged. Otherwise a page shorter than 10 means the end: a
                    // page of 7 turns load-more off, and a full page of 10 keeps it on.
                    if (commissionType == 4 || tempList.size() < 10) {
                        recyclerView.setCanLoadMore(false);
                    } else {
                        recyclerView.setCanLoadMore(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setCanLoadMore(false);
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only first-page loads show the swipe spinner, and they turn load-more off until the
        // reply decides whether it may continue.
        if (pageNo == 1) {
            recyclerView.setCanLoadMore(false);
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Runs on both success and failure so the loading indicators are always closed.
        recyclerView.complete();
    }

}
