/*
 * Lists the team's stores page by page, 20 per page, in a RefreshableRecyclerView, with a header
 * showing the store count and a total amount. refresh resets pageNo and calls getNextPage, which
 * increments it and posts the request. The first display, pull-to-refresh, load-more and the
 * return from the add-store screen all go through these two methods. Each page is appended to the
 * shopKeepers list that the anonymous EasyAdapter reads, with a footer after the rows, or the
 * empty layout when nothing is loaded. A text button in the container activity opens the add-store
 * form for a result.
 */
package com.bravivan.yicloudstore.distributor.shopkeeper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.distributor.shopkeeper.entity.ShopKeeper;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：店主或团队管理
 */

public class ShopKeeperListFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * View type of the trailing footer row; every store row uses type 0.
     */
    private static final int VIEW_TYPE_FOOTER = 1;

    /**
     * Last page requested; refresh sets it to 0 and getNextPage increments it before sending, so
     * the first request carries 1.
     */
    private int pageNo = 0;
    /**
     * Set to true only by pull-to-refresh and to false by load-more; when true, a successful
     * response clears the list before appending, so the new page replaces the old rows.
     */
    private boolean isRefresh = false;
    /**
     * True once at least one row is loaded; it adds one extra footer position after the rows.
     */
    private boolean isAddFooter = false;

    private EasyAdapter adapter;
    private RefreshableRecyclerView recyclerView;
    private TextView tvShopkeeperIncome;
    private TextView tvShopkeeperCount;

    /**
     * Backing list the adapter reads directly; rows are appended per page and cleared on refresh
     * or after a store is added.
     */
    private List<ShopKeeper> shopKeepers ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_shopkeeper_list);
        setEmptyLayoutId(R.layout.fragment_shopkeeper_empty);
        findViews();
    }

    private void init() {
        shopKeepers = new ArrayList<>();
        adapter=new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_FOOTER:
                        break;
                    default:
                        // Positions that are not the footer are always below shopKeepers.size(),
                        // so this get stays in range.
                        final ShopKeeper shopKeeper=shopKeepers.get(position);
                        ImageLoadUtils.loadImage(getContext(), shopKeeper.getHead(), holder.getImageView(R.id.shop_keeper_image));
                        holder.getTextView(R.id.shop_keeper_name).setText(shopKeeper.getName());
                        String addTimeStr="加入时间："+DateUtils.getDateString(shopKeeper.getAddTime());
                        holder.getTextView(R.id.shop_keeper_add_time).setText(addTimeStr);
                        String totalProfitStr="+"+ Utils.getMoneyString(shopKeeper.getTotalProfit());
                        holder.getTextView(R.id.shop_keeper_income).setText(totalProfitStr);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle=new Bundle();
                                // Each row opens ShopKeeperInfoFragment with this store's id,
                                // which that page reads as its storeId argument.
                                bundle.putInt("storeId",shopKeeper.getId());
                                JumpUtil.jump(getContext(),ShopKeeperInfoFragment.class.getName(),"门店信息",bundle);
                            }
                        });
                        break;
                }
            }

            @Override
            public int getItemCount() {
                // Example: 3 stores with the footer flag set give 4 items, positions 0 to 2 for
                // the stores and position 3 for the footer.
                return isAddFooter ? shopKeepers.size() + 1 : shopKeepers.size();
            }

            @Override
            public int getItemViewType(int position) {
                return isAddFooter && position == shopKeepers.size() ? VIEW_TYPE_FOOTER : 0;
            }

            @Override
            public int getItemLayout(int viewType) {
                int id;
                switch (viewType) {
                    case VIEW_TYPE_FOOTER:
                        id = R.layout.view_no_more_data;
                        break;
                    default:
                        id = R.layout.item_shopkeeper_trade_history;
                        break;
                }
                return id;
            }
        };
    }

    @Override
    protected void findViews() {
        tvShopkeeperIncome = findViewById(R.id.tv_shopkeeper_income);
        tvShopkeeperCount = findViewById(R.id.tv_shopkeeper_count);
        recyclerView = findViewById(R.id.refreshable_recycler_view);
        initViews();
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShopKeeperListFragment.this.isRefresh = true;
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                getNextPage();
            }
        });
        // The adapter is attached before the first refresh so the first response has an adapter to
        // notify.
        recyclerView.getRecyclerView().setAdapter(adapter);
        refresh();
    }

    @Override
    protected void initViews() {
        ContainerActivity activity=getContainerActivity();
        if (activity!=null){
            activity.addTextButton("添加门店", Color.parseColor("#292929"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 18 is the one onActivityResult checks before reloading the
                    // list.
                    JumpUtil.jumpForResult(ShopKeeperListFragment.this,AddBasicEditFragment.class.getName(),"基本信息",18);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-store request (18) returning result code 19 triggers a reload; any other
        // result is ignored.
        if (18==requestCode && 19==resultCode){
            // The list is cleared here because refresh alone leaves isRefresh unchanged, and
            // without this the first page would be appended after the existing rows.
            shopKeepers.clear();
            refresh();
        }
    }

    @Override
    public void refresh() {
        pageNo=0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request is sent; example: after refresh, pageNo goes from 0 to 1,
        // and each load-more then asks for 2, 3 and so on.
        pageNo ++;
        request(RequestBuilder.post()
                .url("https://shop.example/store/findSubUser")
                .addParameter("pageNo",pageNo+"")
                .addParameter("pageSize","20"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if ( result.isSuccess()){
                    if (isRefresh){
                        shopKeepers.clear();
                    }
                    PageData data = result.convertDataToObject(PageData.class);
                    List<ShopKeeper> page = data.convertData(ShopKeeper.class);
                    shopKeepers.addAll(page);
                    // An empty list after appending means no rows are loaded at all, so the footer
                    // is dropped and the empty layout is shown; otherwise the footer follows the
                    // rows.
                    if (shopKeepers.isEmpty()){
                        isAddFooter=false;
                        adapter.notifyDataSetChanged();
                        loadingEmpty("");
                    }else {
                        isAddFooter = true;
                        adapter.notifyDataSetChanged();
                    }
                    // A page shorter than the requested 20 is taken as the last one and turns
                    // load-more off; a full page of 20 keeps it on.
                    if (page.size()<20){
                        recyclerView.setCanLoadMore(false);
                    }else {
                        recyclerView.setCanLoadMore(true);
                    }
                    String shopkeeperCount=data.getTotalCount()+"";
                    // On every successful page, the header takes the page's totalCount as the
                    // store count and parses the ext value through its string form as a double for
                    // the amount.
                    Double shopkeeperAmount=Double.valueOf(data.getExt().toString());
                    String shopkeeperAmountStr=Utils.getMoneyString(shopkeeperAmount);
                    tvShopkeeperIncome.setText(shopkeeperAmountStr);
                    tvShopkeeperCount.setText(shopkeeperCount);
                }else {
                    // An unsuccessful response turns load-more off and shows the server message;
                    // rows already loaded stay in the list.
                    recyclerView.setCanLoadMore(false);
                    ToastUtil.show(result.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // A network failure disables load-more; the empty layout shows only when no rows
                // are loaded.
                recyclerView.setCanLoadMore(false);
                if (shopKeepers.isEmpty()) {
                    loadingEmpty("");
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner, turns load-more off during the load and
        // hides the empty view; later pages skip all three.
        if (pageNo==1){
            recyclerView.setCanLoadMore(false);
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            getEmptyView().setVisibility(View.GONE);
        }
    }

    @Override
    public void finishLoading() {
        // Called from both the success and failure callbacks, so every request ends with complete
        // on the list.
        recyclerView.complete();
    }
}
