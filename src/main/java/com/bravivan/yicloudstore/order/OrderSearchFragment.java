/*
 * Shows a paged, pull-to-load list of the current user's orders that match a keyword and a
 * wholesale flag, and lets the user act on each order from its row. The arguments are read once in
 * onCreate, and the adapter is built in initData before findViews and registerViews attach it to
 * the recycler view. Every onResume calls refresh, which empties orderList and asks getNextPage
 * for page 1. Each later load-more appends the next page of ten. A row's buttons depend on the
 * order status, and each button opens a confirm dialog whose request, on success, calls refresh
 * again so the list restarts from the first page.
 */
package com.bravivan.yicloudstore.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.API;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyListAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.money.PayInfo;
import com.bravivan.yicloudstore.order.model.Order;
import com.bravivan.yicloudstore.pay.PayFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.share.ShareUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * pageNo holds the last page number requested, and orderList accumulates every page loaded since
 * the last refresh. The adapter reads orderList directly, so any change to the list must be
 * followed by notifyDataSetChanged.
 */
public class OrderSearchFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {
    private RecyclerView.Adapter adapter;
    private RefreshableRecyclerView mRefreshRlv;
    private int pageNo = 1;
    private List<Order> orderList;
    private String keyWords = "";
    private int isWholesale = 0;
    private TextView searchBar;

    /**
     * Packs the wholesale flag and the keyword into the fragment arguments under the same keys
     * that initData reads back, then opens this fragment through JumpUtil.
     */
    public static void showThisView(Context mContext, int isWholesale, String keyWords) {
        Bundle bundle = new Bundle();
        bundle.putInt("isWholesale", isWholesale);
        bundle.putString("keyWords", keyWords);
        JumpUtil.jump(mContext, OrderSearchFragment.class.getName(), "", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_orders_search);
        setEmptyLayoutId(R.layout.fragment_search_empty);
        // initData must run before registerViews, because registerViews hands the adapter created
        // there to the recycler view, and passing it while still null would leave the list without
        // an adapter.
        initData();
        findViews();
        registerViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContainerActivity().hideNavigationBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including the first, so an order changed on
        // another screen (for example after paying) is shown with its current state on return.
        refresh();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null){
            // Without arguments the defaults stay, so the search runs with an empty keyword and a
            // wholesale flag of 0.
            isWholesale = bundle.getInt("isWholesale");
            keyWords = bundle.getString("keyWords");
        }
        orderList = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(final EasyViewHolder holder, int position) {
                final Order order = orderList.get(position);
                // The order id is stored as a string tag on the row, and showOrderDetailListener
                // casts the tag back to String to open the detail screen, so the tag must stay a
                // String.
                holder.itemView.setTag("" + order.getId());
                holder.itemView.setOnClickListener(showOrderDetailListener);


                String numberStr = "订单编号:" + order.getNumber();
                holder.getTextView(R.id.item_order_number).setText(numberStr);
                holder.getTextView(R.id.item_order_state).setText(Order.getOrderState(order));
                // Labels the row as wholesale or retail from the order itself, not from the search
                // flag this fragment was opened with.
                holder.getTextView(R.id.item_order_store_whossale).setText(order.isWholesale() ? "批发" :
                        "零售");

                //计算商品总件数
                int count = 0;
                // Sums the quantity of every goods line, so items with quantities 2 and 3 give
                // "共5件商品 合计：". When the order has no items list the count stays 0.
                if (order.getItems() != null) {
                    for (Order.Goods goods : order.getItems()) {
                        count += goods.getNum();
                    }
                }
                String countStr = "共" + count + "件商品 合计：";
                holder.getTextView(R.id.item_order_store_count).setText(countStr);
                holder.getTextView(R.id.item_order_store_price).setText(Utils.getRMBMoneyString(order.getTotalAmount()));

                InnerListView innerListView = holder.getView(R.id.item_order_store_list);
                // Taps on the nested goods list would otherwise be consumed by it, so each one is
                // forwarded to the row's own click listener and opens the same order detail.
                innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        showOrderDetailListener.onClick(holder.itemView);
                    }
                });
                // A new inner adapter is created on every bind, so the goods shown always belong
                // to the order currently bound to this recycled holder.
                innerListView.setAdapter(new EasyListAdapter<Order.Goods>(getContext(),
                        R.layout.list_item_order_product, order.getItems()) {
                    @Override
                    public void convert(int i, EasyViewHolder easyViewHolder, Order.Goods goods) {
                        ImageView productImg = easyViewHolder.getImageView(R.id.item_cart_buy_product_image);
                        ImageLoadUtils.loadImage(getContext(), goods.getImg(), productImg);
                        easyViewHolder.getTextView(R.id.item_cart_buy_product_name).setText(goods.getName());
                        easyViewHolder.getTextView(R.id.item_cart_buy_product_price).setText(Utils.getRMBMoneyString
                                (goods.getPrice()));
                        String numStr = "x" + goods.getNum();
                        easyViewHolder.getTextView(R.id.item_cart_buy_product_count).setText(numStr);
                    }
                });
                LinearLayout llMangeLayout = holder.getView(R.id.item_order_manage);
                // The manage layout belongs to a recycled holder, so initManageLayout rebuilds its
                // buttons from scratch for this order on every bind.
                initManageLayout(llMangeLayout, order);
            }

            @Override
            public int getItemCount() {
                return orderList.size();
            }

            @Override
            public int getItemLayout(int i) {
                return R.layout.list_item_order_store;
            }
        };
    }


    @Override
    protected void findViews() {
        mRefreshRlv = findView(R.id.refreshable_recycler_view);
        searchBar = findView(R.id.sales_search_input);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        // Echoes the keyword in the title bar, and the whole bar is clickable to go back to the
        // search-history screen.
        searchBar.setText(keyWords);
        findView(R.id.sales_title_search_bar).setOnClickListener(this);

        mRefreshRlv.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                .VERTICAL, false));
        mRefreshRlv.getRecyclerView().setAdapter(adapter);
        // Load-more starts from its setting here, and from then on only the request callbacks turn
        // it on or off.
        mRefreshRlv.setEnabled();
        mRefreshRlv.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        findView(R.id.sales_title_back).setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // Set to 0 rather than 1 because getNextPage increments first, so a refresh always
        // requests page 1.
        pageNo = 0;
        orderList.clear();
        // Notifies the adapter right after clearing, so the recycler view never binds a position
        // that no longer exists while the request is running.
        adapter.notifyDataSetChanged();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        // Requests ten orders per page with an empty status filter, the keyword as the name filter
        // and the wholesale flag. The threshold of 10 in onSuccess must match this page size.
        RequestBuilder requestBuilder = RequestBuilder.get().url("https://store.example/order/list")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "10")
                .addParameter("status", "")
                .addParameter("name", keyWords)
                .addParameter("isWholesale", "" + isWholesale);
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                finishLoading();
                // A failed page turns off load-more and shows the empty view even when earlier
                // pages are already in the list. pageNo has already been incremented, so a later
                // load-more would skip the failed page.
                mRefreshRlv.setCanLoadMore(false);
                loadingEmpty("");
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    List<Order> orders = response.convertDataToList(Order.class);
                    orderList.addAll(orders);
                    // Checks the accumulated list rather than this page, so the empty view appears
                    // only when nothing at all has matched since the last refresh.
                    if (orderList.isEmpty()) {
                        loadingEmpty("");
                    }
                    // A short page is taken to be the last one. For example, 10 orders keep
                    // load-more on, while 7 orders switch it off and so do 0.
                    if (orders.size() < 10) {
                        mRefreshRlv.setCanLoadMore(false);
                    } else {
                        mRefreshRlv.setCanLoadMore(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A server-side error shows its message and stops further paging, and
                    // orderList keeps whatever was loaded before.
                    ToastUtil.show(response.getMessage());
                    mRefreshRlv.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Load-more is turned off while a request is in flight, and only a full page in onSuccess
        // turns it back on. The empty view is hidden so an earlier empty state does not cover new
        // results.
        mRefreshRlv.setCanLoadMore(false);
        mRefreshRlv.setEnabled();
        getEmptyView().setVisibility(View.GONE);
    }

    @Override
    public void finishLoading() {
        // Ends the refresh or load-more indicator of the refreshable view, whatever the result of
        // the request.
        mRefreshRlv.complete();
        mRefreshRlv.setEnabled();
    }


    /**
     * Shared by every row and by the nested goods lists, and it relies on the String tag set in
     * onBindViewHolder.
     */
    private View.OnClickListener showOrderDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderDetailFragment.showDetail(getContext(), (String) view.getTag());
        }
    };

    private void initManageLayout(LinearLayout manageLayout, final Order order) {
        final int orderState = order.getStatus();
        // Clears the buttons left over from the order this recycled layout showed before,
        // otherwise buttons from several orders would pile up.
        manageLayout.removeAllViews();

        // Status 0 gets three buttons: ask another person to pay, cancel, and pay. Status 2 gets
        // confirm-receipt, while 3, -1 and -2 each get delete. Any other status adds nothing, and
        // the layout is then hidden below.
        switch (orderState) {
            case 0:
                manageLayout.addView(newManageButton("找人代付", R.drawable.shape_e7e7e7_corners_3dp, R.color.text_title,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Shares the order number and the formatted total so that another
                                // person can pay this order.
                                ShareUtils.getInstance().sharePay(getBaseActivity(),order.getNumber(), Utils.getMoneyString(order.getTotalAmount()));
                            }
                        }));                // 取消订单
                manageLayout.addView(newManageButton("取消订单", R.drawable.selector_rec_round_border_orange, R.color
                        .common_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelOrder(order.getId());
                    }
                }));                // 付款
                manageLayout.addView(newManageButton("去付款", R.drawable.selector_rec_round_solid_main_color, R.color
                                .white,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens payment for this order type with its number and total,
                                // plus a pay-for-me array holding the order number and the total
                                // followed by "元".
                                PayFragment.pay(OrderSearchFragment.this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                                        .setOrderNumber(order.getNumber())
                                        .setAmount(order.getTotalAmount())
                                        .setDaifuInfo(new String[]{order.getNumber(),
                                                Utils.getMoneyString(order.getTotalAmount()) + "元"}));
                            }
                        }));
                break;
            case 2:
                // 确认收货
                manageLayout.addView(newManageButton("确认收货", R.drawable.selector_rec_round_border_orange, R.color
                        .common_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        receiveOrder(order.getId());
                    }
                }));
                break;
            case 3:
                manageLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_border_orange, R.color
                        .common_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteOrder(order.getId());
                    }
                }));
                break;
            case -1:
                manageLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_border_orange, R.color
                        .common_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteOrder(order.getId());
                    }
                }));
                break;
            case -2:
                manageLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_border_orange, R.color
                        .common_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteOrder(order.getId());
                    }
                }));
                break;
        }

        // Collapses the whole manage row when the status produced no buttons, so orders with no
        // actions take no extra height.
        manageLayout.setVisibility(manageLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a pill-shaped action button in code: 30dp tall with 4dp margins all round, at least
     * 76dp wide, with 12sp centred text. bg is a drawable resource id and textColor is a color
     * resource id that getResources resolves.
     */
    private TextView newManageButton(String text, int bg, int textColor, View.OnClickListener listener) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(30));
        params.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));

        TextView tv = new TextView(getActivity());
        tv.setLayoutParams(params);
        tv.setPadding(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(3), 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setMinWidth(ScreenUtil.dip2px(76));
        tv.setBackgroundResource(bg);

        // textColor is a resource id, not a colour value, so it has to be resolved here before it
        // is applied.
        tv.setTextColor(getResources().getColor(textColor));

        tv.setOnClickListener(listener);
        tv.setText(text);
        return tv;
    }

    private void cancelOrder(final String orderId) {
        // The cancel request is sent from clickNegativeButton, and clickPositiveButton does
        // nothing. The same arrangement is used in deleteOrder and receiveOrder.
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认取消订单？", "取消", "确认", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                cancelOrderRequest(orderId);
            }
        });
        // Shown with a null tag, so showing it more than once is not prevented by a tag lookup
        // here.
        dialog.show(getFragmentManager(), null);
    }

    private void cancelOrderRequest(String orderId) {
        RequestBuilder builder = RequestBuilder.get().url(API.order.order_cancel)
                .addParameter("id", orderId);
        // Only a server reply is reported to the user, because onStart and onFail are left empty.
        // On success, refresh reloads from page 1 so the cancelled order shows its new state.
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    ToastUtil.show("取消订单成功");
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void deleteOrder(final String orderId) {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认删除订单?", "取消", "确认", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                deleteOrderRequest(orderId);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void deleteOrderRequest(String orderId) {
        RequestBuilder builder = RequestBuilder.get().url(API.order.order_delete)
                .addParameter("id", orderId)
                .addParameter("userId", AppUser.getUser().getId());
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    ToastUtil.show("删除订单成功");
                    // Reloading from page 1 removes the deleted order from the list without any
                    // local removal from orderList.
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void receiveOrder(final String orderId) {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认已收到购买的商品？", "取消", "确认", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                receiveOrderRequest(orderId);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void receiveOrderRequest(String orderId) {
        // Marks the order as received by its id, and a successful reply refreshes the list so the
        // order leaves the awaiting-receipt state.
        RequestBuilder builder = RequestBuilder.get().url(API.order.order_received)
                .addParameter("id", orderId);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    ToastUtil.show("确认收货成功");
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sales_title_search_bar:
                // Opens the history screen with the same flag and keyword so the user can edit the
                // search, and this screen is then closed.
                OrderHistoryFragment.showThisView(getContext(), isWholesale, keyWords);
                break;
        }
        // Runs for every click handled here, so both the back button and the search bar close the
        // hosting activity.
        getActivity().finish();
    }
}
