/*
 * Shows the distributor's income as one of two paged lists, per order or per store, chosen by the
 * two tabs; only one list is visible and loading at a time. incomeType decides which list refresh
 * and getNextPage load, and both lists share pageNo, so switching tabs clears the target list and
 * restarts it at page 1. Each load goes through request with a listener that calls startLoading
 * and finishLoading, appends the parsed page, and sets the "no more data" footer and the load-more
 * state. The order list can be narrowed to a date range picked in SelectTimeFragment, which comes
 * back through onActivityResult.
 */
package com.bravivan.yicloudstore.distributor.income;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.distributor.income.entity.IncomeByOrder;
import com.bravivan.yicloudstore.distributor.income.entity.IncomeByStore;
import com.bravivan.yicloudstore.distributor.order.OrderDetailFragment;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IncomeListFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {

    /**
     * View type of the extra last row that shows the no-more-data layout; every data row uses type
     * 0.
     */
    private static final int VIEW_TYPE_FOOTER = 1;

    private TextView tvOrderIncome;
    private TextView tvByOrder;
    private TextView tvByStore;
    private ImageView ivIncomeDetail;
    private RefreshableRecyclerView recyclerOrder;
    private RefreshableRecyclerView recyclerStore;

    /**
     * Page number of the last request for the active list; refresh resets it to 0 and getNextPage
     * increments before requesting, so the first request sends 1. Both lists share it, so it only
     * means something for the tab currently selected.
     */
    private int pageNo = 0;
    /**
     * Set once the order list holds at least one row; it adds one footer row after the data.
     */
    private boolean isAddOrderFooter;
    private EasyAdapter adapterOrder;
    private List<IncomeByOrder> incomeByOrderList;
    private boolean isAddStoreFooter;
    private EasyAdapter adapterStore;
    private List<IncomeByStore> incomeByStoreList;
    /**
     * When true, the next successful order load clears the list before appending, so a
     * pull-to-refresh replaces the rows rather than adding page 1 after them. Pull-to-refresh and
     * a returned date range set it, and load-more clears it.
     */
    private boolean isRefreshOrder = false;
    private boolean isRefreshStore = false;

    private LinearLayout modifyTimeLayout;
    private TextView tvStartTime;
    private TextView tvEndTime;
    // 0: income by order, 1: income by store
    private int incomeType = 0;

    /**
     * Date range sent with order requests; both stay null until a range comes back from
     * SelectTimeFragment, and until then the order request carries no date parameters.
     */
    private String startTime;
    private String endTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are built before setContentView because findViews, which runs right after
        // it, attaches them and also starts the first load.
        initAdapter();

        setContentView(R.layout.fragment_income_list);
        findViews();
    }


    private void initAdapter() {
        incomeByOrderList = new ArrayList<>();
        incomeByStoreList = new ArrayList<>();

        // Order adapter: its rows come from incomeByOrderList, plus one footer row at index size
        // while isAddOrderFooter is set.
        adapterOrder = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Footer rows bind nothing, since their layout is static.
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_FOOTER:
                        break;
                    default: {
                        // Declared final so the click listener below can read this row's order
                        // number.
                        final IncomeByOrder incomeByOrder = incomeByOrderList.get(position);
                        holder.getTextView(R.id.income_order).setText("订单编号:" + incomeByOrder.getNumber());
                        holder.getTextView(R.id.income_order_money).setText("订单金额:" + Utils.getMoneyString(incomeByOrder.getTotalAmount()));
                        holder.getTextView(R.id.income_money).setText("+" + Utils.getRMBMoneyString(incomeByOrder.getOrgProfit()));
                        holder.getTextView(R.id.income_time).setText(DateUtils.getDateString(incomeByOrder.getDeliveryTime()));

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderNumber", incomeByOrder.getNumber());
                                // Opens the order detail screen, passing the order number under
                                // the key "orderNumber".
                                JumpUtil.jump(getContext(), OrderDetailFragment.class.getName(), "订单明细", bundle);
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public int getItemCount() {
                // Example: 3 orders with the footer flag set give 4 rows, with positions 0 to 2 as
                // data and position 3 as the footer.
                return isAddOrderFooter ? incomeByOrderList.size() + 1 : incomeByOrderList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Only the index just past the data is the footer, and only while the flag is set;
                // an empty list with the flag off has no footer row.
                if (isAddOrderFooter && position == incomeByOrderList.size()) {
                    return VIEW_TYPE_FOOTER;
                }
                return 0;
            }

            @Override
            public int getItemLayout(int viewType) {
                switch (viewType) {
                    case VIEW_TYPE_FOOTER:
                        return R.layout.view_no_more_data;
                    default:
                        return R.layout.item_income_trade_by_order;
                }
            }
        };

        // Store adapter: it uses the same footer scheme as the order adapter, over
        // incomeByStoreList, and its rows show the store's head image, name, join date and total
        // profit. Store rows have no click action.
        adapterStore = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_FOOTER:
                        break;
                    default: {
                        IncomeByStore incomeByStore = incomeByStoreList.get(position);
                        String headUrl = incomeByStore.getHead();
                        ImageLoadUtils.loadImage(getContext(), headUrl, holder.getImageView(R.id.iv_store_head));

                        String storeName = incomeByStore.getName();
                        holder.getTextView(R.id.tv_store_name).setText(storeName);

                        String addTime = "加入时间：" + DateUtils.getDateString(incomeByStore.getAddTime());
                        holder.getTextView(R.id.tv_add_time).setText(addTime);

                        String totalProfit = Utils.getRMBMoneyString(incomeByStore.getTotalProfit());
                        holder.getTextView(R.id.tv_store_income).setText(totalProfit);
                        break;
                    }
                }
            }

            @Override
            public int getItemCount() {
                return isAddStoreFooter ? incomeByStoreList.size() + 1 : incomeByStoreList.size();
            }

            @Override
            public int getItemViewType(int position) {
                if (isAddStoreFooter && position == incomeByStoreList.size()) {
                    return VIEW_TYPE_FOOTER;
                }
                return 0;
            }

            @Override
            public int getItemLayout(int viewType) {
                switch (viewType) {
                    case VIEW_TYPE_FOOTER:
                        return R.layout.view_no_more_data;
                    default:
                        return R.layout.item_income_trade_by_store;
                }
            }
        };
    }

    @Override
    protected void findViews() {
        tvOrderIncome = findViewById(R.id.tv_order_income);
        modifyTimeLayout = findViewById(R.id.modify_time_layout);
        tvByOrder = findViewById(R.id.tv_by_order);
        tvByStore = findViewById(R.id.tv_by_store);
        ivIncomeDetail = findViewById(R.id.iv_income_detail);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);

        recyclerOrder = findViewById(R.id.refreshable_recycler_order);
        // The adapters can be attached here because findViews runs after initAdapter in onCreate.
        recyclerOrder.getRecyclerView().setAdapter(adapterOrder);
        recyclerStore = findViewById(R.id.refreshable_recycler_store);
        recyclerStore.getRecyclerView().setAdapter(adapterStore);

        initViews();
        registerViews();
        // Starts the first load on the default order tab, which requests page 1.
        refresh();

    }

    @Override
    protected void initViews() {
        // Default range labels run from the user's add date to today. They are only labels:
        // startTime and endTime stay null, so the first order request has no date filter.
        Calendar todayDate = Calendar.getInstance();
        String todayDateStr = DateUtils.date2String(todayDate.getTimeInMillis(), "yyyy-MM-dd");
        String addTimeStr = DateUtils.date2String(AppUser.getUser().getAddTime(), "yyyy-MM-dd");
        tvStartTime.setText(addTimeStr);
        tvEndTime.setText(todayDateStr);
    }

    @Override
    protected void registerViews() {
        // Pull-to-refresh on either list sets that list's refresh flag, so the reloaded first page
        // replaces the old rows; load-more clears the flag so the next page is appended.
        recyclerOrder.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshOrder = true;
                refresh();
            }
        });
        recyclerOrder.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefreshOrder = false;
                getNextPage();
            }
        });

        recyclerStore.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshStore = true;
                refresh();
            }
        });
        recyclerStore.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefreshStore = false;
                getNextPage();
            }
        });

        tvByOrder.setOnClickListener(this);
        tvByStore.setOnClickListener(this);
        // The time button opens SelectTimeFragment with request code 18.
        findViewById(R.id.modify_time).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // time range picked in SelectTimeFragment
        if (18 == requestCode && 19 == resultCode) {
            // 18 is the request code used in onClick and 19 is the result code SelectTimeFragment
            // sets on confirm. The picked range is shown, stored for later order requests, and the
            // order list reloads from page 1 with its rows replaced.
            startTime = data.getStringExtra("startTime");
            endTime = data.getStringExtra("endTime");
            tvStartTime.setText(startTime);
            tvEndTime.setText(endTime);
            incomeType = 0;
            isRefreshOrder = true;
            refresh();
        }
    }

    @Override
    public void refresh() {
        // Set to 0 because getNextPage increments first, so a refresh always requests page 1;
        // startLoading relies on pageNo == 1 to show the spinner.
        pageNo = 0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Loads the next page of whichever list incomeType selects; any value other than 0 or 1
        // increments pageNo without sending a request.
        pageNo++;
        switch (incomeType) {
            case 0:
                findIncomeDetailsByOrder();
                break;
            case 1:
                findIncomeDetailsByStore();
                break;
        }
    }

    private void findIncomeDetailsByOrder() {
        String url = "https://cloud-store.example/report/findIncomeDetails";

        RequestBuilder requestBuilder = RequestBuilder.get().url(url);
        requestBuilder.addParameter("pageNo", pageNo + "");
        // This page size of 10 must match the 10 used in onSuccess to recognise a short, final
        // page.
        requestBuilder.addParameter("pageSize", "10");
        // The date filter is added only when both ends are set, that is, after a range has come
        // back from SelectTimeFragment.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            requestBuilder.addParameter("startDate", startTime);
            requestBuilder.addParameter("endDate", endTime);
        }

        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // A failure turns load-more off; the empty image appears only if no rows were
                // loaded before, so a failed later page keeps the existing rows.
                recyclerOrder.setCanLoadMore(false);
                if (incomeByOrderList.isEmpty()) {
                    ivIncomeDetail.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    // The list is cleared only for a refresh; the notify right after makes the
                    // adapter redraw at once, before the new page is appended.
                    if (isRefreshOrder) {
                        incomeByOrderList.clear();
                    }
                    adapterOrder.notifyDataSetChanged();

                    PageData pageData = result.convertDataToObject(PageData.class);
                    List<IncomeByOrder> incomeByOrders = pageData.convertData(IncomeByOrder.class);
                    incomeByOrderList.addAll(incomeByOrders);
                    // An empty list after appending means there is no income at all, so there is
                    // no footer and the empty-state image is shown. Otherwise the footer flag
                    // turns on, and the footer row follows the data on the next redraw.
                    if (incomeByOrderList.isEmpty()) {
                        isAddOrderFooter = false;
                        adapterOrder.notifyItemRangeChanged(0, 1);
                        ivIncomeDetail.setVisibility(View.VISIBLE);
                    } else {
                        isAddOrderFooter = true;
                    }

                    // A page shorter than the page size counts as the last one. Example: a page of
                    // 7 rows turns load-more off, while a full page of 10 leaves it on, so the
                    // next scroll asks for page pageNo + 1.
                    if (incomeByOrders.size() < 10) {
                        recyclerOrder.setCanLoadMore(false);
                    } else {
                        recyclerOrder.setCanLoadMore(true);
                    }

                    // The page's ext value, read through its string form as a number, fills the
                    // order income total at the top; the store load never touches this text.
                    Double orderAmount = Double.valueOf(pageData.getExt().toString());
                    String orderAmountStr = Utils.getMoneyString(orderAmount);
                    tvOrderIncome.setText(orderAmountStr);

                } else {
                    // A response that reports failure turns load-more off and shows the server's
                    // message.
                    recyclerOrder.setCanLoadMore(false);
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * Store list load: the same flow as the order load, but with no date filter and no total
     * amount.
     */
    private void findIncomeDetailsByStore() {
        String url = "https://cloud-store.example/report/findIncomeByStroe";
        request(RequestBuilder.get().url(url)
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "10"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                recyclerStore.setCanLoadMore(false);
                if (incomeByStoreList.isEmpty()) {
                    ivIncomeDetail.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    // The same refresh-then-append rule as the order list, driven by
                    // isRefreshStore.
                    if (isRefreshStore) {
                        incomeByStoreList.clear();
                    }
                    adapterStore.notifyDataSetChanged();

                    PageData pageData = result.convertDataToObject(PageData.class);
                    List<IncomeByStore> incomeByStores = pageData.convertData(IncomeByStore.class);
                    incomeByStoreList.addAll(incomeByStores);
                    if (incomeByStoreList.isEmpty()) {
                        isAddStoreFooter = false;
                        adapterStore.notifyItemRangeChanged(0, 1);
                        ivIncomeDetail.setVisibility(View.VISIBLE);
                    } else {
                        isAddStoreFooter = true;
                    }
                    // A short page of under 10 rows ends paging, as for orders. finishLoading has
                    // already turned store load-more off, so this branch is what turns it back on
                    // for a full page.
                    if (incomeByStores.size() < 10) {
                        recyclerStore.setCanLoadMore(false);
                    } else {
                        recyclerStore.setCanLoadMore(true);
                    }
                } else {
                    recyclerStore.setCanLoadMore(false);
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner and hides the empty image. Load-more is also
        // switched off while page 1 loads, and the success handler sets it again from the page
        // size.
        if (pageNo == 1) {
            switch (incomeType) {
                case 0:
                    recyclerOrder.setCanLoadMore(false);
                    recyclerOrder.getSwipeRefreshLayout().setRefreshing(true);
                    break;
                case 1:
                    recyclerStore.setCanLoadMore(false);
                    recyclerStore.getSwipeRefreshLayout().setRefreshing(true);
                    break;
            }
            ivIncomeDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishLoading() {
        // Ends the active list's refresh or load-more state through complete. The store branch
        // also turns load-more off first; its success handler runs after this and turns it back on
        // for a full page.
        switch (incomeType) {
            case 0:
                recyclerOrder.complete();
                break;
            case 1:
                recyclerStore.setCanLoadMore(false);
                recyclerStore.complete();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_by_order:
                // Switching to the order tab shows its list, swaps the tab styles, shows the time
                // range row and reloads from page 1. The list is cleared here because
                // isRefreshOrder may be false, and the load would then append to the old rows.
                // Tapping the tab that is already active does nothing.
                if (incomeType != 0) {
                    recyclerOrder.setVisibility(View.VISIBLE);
                    recyclerStore.setVisibility(View.GONE);
                    tvByOrder.setBackgroundResource(R.drawable.shape_rec_left_e62129_corner_5dp);
                    tvByOrder.setTextColor(Color.parseColor("#ffffff"));
                    tvByStore.setBackgroundResource(R.drawable.shape_rec_trans_left_e62129_corner_5dp);
                    tvByStore.setTextColor(Color.parseColor("#292929"));
                    modifyTimeLayout.setVisibility(View.VISIBLE);
                    incomeType = 0;
                    incomeByOrderList.clear();
                    refresh();
                }
                break;
            case R.id.tv_by_store:
                // Switching to the store tab hides the time range row, since store requests take
                // no dates, then clears and reloads the store list.
                if (1 != incomeType) {
                    recyclerOrder.setVisibility(View.GONE);
                    recyclerStore.setVisibility(View.VISIBLE);
                    tvByOrder.setBackgroundResource(R.drawable.shape_rec_trans_right_e62129_corner_5dp);
                    tvByOrder.setTextColor(Color.parseColor("#292929"));
                    tvByStore.setBackgroundResource(R.drawable.shape_rec_right_e62129_corner_5dp);
                    tvByStore.setTextColor(Color.parseColor("#ffffff"));
                    modifyTimeLayout.setVisibility(View.GONE);
                    incomeType = 1;
                    incomeByStoreList.clear();
                    refresh();
                }
                break;
            case R.id.modify_time:
                // The result returns in onActivityResult with request code 18.
                JumpUtil.jumpForResult(this, SelectTimeFragment.class.getName(), "选择时间", 18);
                break;
        }
    }
}
