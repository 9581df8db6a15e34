/*
 * Shows one tab of sub-orders, filtered by an order state given at creation, and loads them ten at
 * a time into a swipe-refreshable list. Resume and pull-to-refresh go back to page 1 and replace
 * the list, while load-more appends the next page. The isRefresh and isOnResume flags carry that
 * choice from the trigger to the request callback. Each row binds one order and can be tapped to
 * expand a nested list of its goods, and currentItem holds the single expanded position shared by
 * every bound row.
 */
package com.bravivan.yicloudstore.distributor.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.distributor.order.entity.Order;
import com.bravivan.yicloudstore.distributor.shopkeeper.ShopKeeperInfoFragment;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.LogUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

public class CommonOrderFragment extends BaseNotifyFragment implements PageLoadView {
    /**
     * Holds the last page requested. It is 0 before any request, so the first getNextPage asks for
     * page 1.
     */
    private int pageNo = 0;
    /**
     * Adapter position of the one expanded order row, or -1 when every row is collapsed.
     */
    private int currentItem = -1;
    /**
     * Stays -1 when no arguments were set, and is then sent to the server as "-1".
     */
    private int orderState = -1;
    /**
     * The refresh and load-more listeners set this, and onSuccess reads it to decide whether the
     * fetched page replaces orderList or extends it.
     */
    private boolean isRefresh = false;
    private boolean isOnResume = false;
    private EasyAdapter adapter;
    private List<Order> orderList;
    private RefreshableRecyclerView recyclerView;

    /**
     * Stores the state in the arguments bundle under "orderState", where init reads it back during
     * onCreate.
     */
    public static CommonOrderFragment newInstance(int orderState) {
        Bundle bundle = new Bundle();
        bundle.putInt("orderState", orderState);
        CommonOrderFragment fragment = new CommonOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init and initAdapter must run before findViews, which attaches the adapter built here to
        // the list.
        init();
        initAdapter();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        setEmptyLayoutId(R.layout.fragment_orders_empty);
        findViews();
    }


    private void init() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            orderState = bundle.getInt("orderState");
        }
    }

    private void initAdapter() {
        orderList = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(final EasyViewHolder holder, final int position) {
                // A new goods adapter is built on each bind over this order's commodity list, so
                // the nested list always shows the goods of the order now in this row.
                final Order order = orderList.get(position);
                final InnerListView orderGoods = holder.getView(R.id.order_goods);
                final List<Order.Commoditys> commoditys = order.getCommoditys();
                OrderGoodsAdapter orderGoodsAdapter = new OrderGoodsAdapter() {
                    @Override
                    public int getCount() {
                        return commoditys.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return commoditys.get(position);
                    }
                };
                orderGoods.setAdapter(orderGoodsAdapter);
                final LinearLayout orderGoodsLayout = holder.getView(R.id.order_goods_layout);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.notifyDataSetChanged();
                        // The tag is just the bound position, so a tap toggles the row. With
                        // currentItem 3, tapping row 3 sets -1 and collapses it, and tapping row 5
                        // makes row 5 the only expanded one.
                        holder.itemView.setTag(position);
                        int tag = (int) holder.itemView.getTag();
                        if (tag == currentItem) {
                            currentItem = -1;
                        } else {
                            currentItem = tag;
                        }

                    }
                });
                // Both branches set visibility and the arrow icon on every bind, because recycled
                // rows otherwise keep the state of the order they showed before.
                if (currentItem == position) {
                    orderGoodsLayout.setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.order_open_close).setImageResource(R.mipmap.cloud_order_open);
                } else {
                    orderGoodsLayout.setVisibility(View.GONE);
                    holder.getImageView(R.id.order_open_close).setImageResource(R.mipmap.cloud_order_close);
                }
                String numberStr = "订单编号:" + order.getNumber();
                holder.getTextView(R.id.order_number).setText(numberStr);
                String timeStr = DateUtils.getTimeToString(order.getAddTime());
                holder.getTextView(R.id.order_time).setText(timeStr);
                String totalIncomeStr = "收入:" + Utils.getMoneyString(order.getTotalIncome());
                holder.getTextView(R.id.order_income).setText(totalIncomeStr);
                String orderStateStr = Order.getOrderState(order);
                holder.getTextView(R.id.order_state).setText(orderStateStr);
                String storeNameStr = "门店:" + order.getStoreName();
                holder.getTextView(R.id.order_goods_shop_name).setText(storeNameStr);
                String totalAmountStr = Utils.getRMBMoneyString(order.getTotalAmount());
                // Html.fromHtml colours the goods count and "合计" label grey (#333333) and the
                // total amount red (#ff1a30).
                holder.getTextView(R.id.order_goods_total).setText(Html.fromHtml("<font color=\"#333333\">" + "共" + order.getTotalNum() + "件商品 " + "合计 " + "</font>" +
                        "<font color=\"#ff1a30\">" + totalAmountStr + "</font>"));
                holder.getTextView(R.id.order_goods_shop_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Sends the order's user id to the shop info page under the key "storeId".
                        bundle.putInt("storeId", order.getUserId());
                        JumpUtil.jump(getContext(), ShopKeeperInfoFragment.class.getName(), "门店信息", bundle);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return orderList.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_oder_trade_history;
            }
        };

    }

    @Override
    protected void findViews() {
        recyclerView = findViewById(R.id.refreshable_recycler_view);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sets isRefresh and clears isOnResume, so onSuccess replaces the
                // list.
                isRefresh = true;
                isOnResume = false;
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing both flags makes onSuccess append the next page to the rows already
                // shown.
                isRefresh = false;
                isOnResume = false;
                getNextPage();
            }
        });

        recyclerView.getRecyclerView().setAdapter(adapter);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first one after creation, reloads page 1 and replaces the
        // list, so the tab is rebuilt each time it comes back into view.
        isOnResume = true;
        refresh();
    }

    @Override
    public void refresh() {
        // Resets to 0 because getNextPage increments before it requests, which gives page 1.
        pageNo = 0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        request(RequestBuilder.post()
                .url("https://shop-api.example/order/subOrder")
                .addParameter("orderState", orderState + "")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "10"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // Load-more stays off after a failure while pageNo keeps the failed number. Only a
                // refresh or a resume, both of which reset pageNo, load again.
                recyclerView.setCanLoadMore(false);
                if (orderList.isEmpty()) {
                    loadingEmpty("");
                }
            }


            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    // Either flag means this response is page 1 from a refresh or a resume, so the
                    // old rows are dropped before the new ones are added.
                    if (isRefresh || isOnResume) {
                        LogUtil.logInfo("hz", "清除成功");
                        orderList.clear();
                    }
                    PageData data = result.convertDataToObject(PageData.class);
                    List<Order> orders = data.convertData(Order.class);
                    orderList.addAll(orders);
                    if (orderList.isEmpty()) {
                        loadingEmpty("");
                    }
                    // A page shorter than the requested pageSize of 10 counts as the last one.
                    // Seven rows turn load-more off; exactly 10 leave it on, which costs one more
                    // request that may come back empty.
                    if (orders.size() < 10) {
                        recyclerView.setCanLoadMore(false);
                    } else {
                        recyclerView.setCanLoadMore(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A server-side error also turns off load-more and shows the server's message.
                    recyclerView.setCanLoadMore(false);
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page drives the pull-to-refresh spinner, blocks load-more and hides the
        // empty view. Later pages leave these to the list's own load-more state.
        if (pageNo == 1) {
            recyclerView.setCanLoadMore(false);
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            getEmptyView().setVisibility(View.GONE);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }


    /**
     * Subclasses supply getCount and getItem over one order's goods, and getView casts each item
     * to Order.Commoditys.
     */
    private abstract class OrderGoodsAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates a row only when no recycled view is passed in. The ViewHolder is cached in
            // the view's tag so later calls reuse the child views already found.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_oder_goods_trade_history, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Order.Commoditys commoditys = (Order.Commoditys) getItem(position);
            viewHolder.showOrderGoodsData(commoditys);
            return convertView;
        }

    }

    private static class ViewHolder {
        private ImageView orderGoodsImage;
        private TextView orderGoodsName;
        private TextView orderGoodsAmount;
        private TextView orderGoodsIncome;

        private ViewHolder(View view) {
            orderGoodsImage = view.findViewById(R.id.order_goods_image);
            orderGoodsName = view.findViewById(R.id.order_goods_name);
            orderGoodsAmount = view.findViewById(R.id.order_goods_amount);
            orderGoodsIncome = view.findViewById(R.id.order_goods_income);
        }

        private void showOrderGoodsData(Order.Commoditys commoditys) {
            // Requires a non-empty image list. Only the first image is shown, as a small-size URL.
            String coverImgStr = Utils.getSmallImageUrl(commoditys.getImageList().get(0));
            ImageLoadUtils.loadImage(orderGoodsImage.getContext(), coverImgStr, orderGoodsImage);
            String commodityNameStr = commoditys.getCommodityName();
            orderGoodsName.setText(commodityNameStr);
            String priceAndNumStr = Utils.getRMBMoneyString(commoditys.getPrice()) + " " + "X" + " " + commoditys.getNum();
            orderGoodsAmount.setText(priceAndNumStr);
            String incomeStr = "收入：" + Utils.getMoneyString(commoditys.getIncome());
            orderGoodsIncome.setText(incomeStr);
        }

    }

}
