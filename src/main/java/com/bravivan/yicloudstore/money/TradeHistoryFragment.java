/*
 * Shows the wallet's transaction history as a paged, pull-to-refresh list, and each row opens a
 * detail screen. Every resume logs into the pay service, stores the returned Account in
 * WalletUser, then calls refresh, which resets pageNo and fetches page 1. Scrolling to the end
 * calls getNextPage for the next 20 rows. The trades list is shared by the adapter and the request
 * callbacks, and isRefresh decides whether a successful response replaces it or adds to it.
 */
package com.bravivan.yicloudstore.money;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.money.entity.Account;
import com.bravivan.yicloudstore.money.entity.PageData;
import com.bravivan.yicloudstore.money.entity.Trade;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.ColorDivider;

import java.util.ArrayList;
import java.util.List;

public class TradeHistoryFragment extends BaseNotifyFragment implements PageLoadView{
    private RefreshableRecyclerView recyclerView;
    private EasyAdapter adapter;
    /**
     * Backs the adapter; it is only cleared and refilled, never reassigned, so the adapter always
     * reads the current rows.
     */
    private List<Trade> trades;
    /**
     * The last page requested: 0 before any request, and raised before each request, so the first
     * request asks for page 1.
     */
    private int pageNo = 0;
    /**
     * True when the next successful page should clear trades first; resume and pull-to-refresh set
     * it, and load-more clears it.
     */
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before findViews, which attaches it to the recycler view.
        initAdapter();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        setEmptyLayoutId(R.layout.fragment_trade_empty);
        findViews();
    }

    @Override
    protected void findViews() {
        recyclerView = findViewById(R.id.refreshable_recycler_view);
        // Draws a one-unit divider in the divider color between rows.
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(getResources().getColor(R.color.divider), 1));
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
                isRefresh = false;
                getNextPage();
            }
        });
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen sets refresh mode and logs in again; rows already shown stay
        // until the reloaded page 1 replaces them.
        isRefresh = true;
        loginZFSys();
    }

    private void initAdapter() {
        trades = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                Trade trade = trades.get(position);
                holder.getTextView(R.id.trade_time).setText(trade.getDatatime());
                holder.getTextView(R.id.trade_type).setText(trade.getTrantype());
                String amountStr = Utils.getRMBMoneyString(trade.getAmount());
                // Rows flagged isAmountFlow get a plus sign and dark text, all others a minus sign
                // and red text, each prefixed to the same getRMBMoneyString output.
                if (trade.isAmountFlow()) {
                    amountStr = "+" + amountStr;
                    holder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#292929"));
                    holder.getTextView(R.id.trade_amount).setText(amountStr);
                } else {
                    amountStr = "-" + amountStr;
                    holder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#E62129"));
                    holder.getTextView(R.id.trade_amount).setText(amountStr);
                }
                // On tap, the trade is looked up again at the bound position, and the five fields
                // are passed under the keys TradeDetailFragment.init reads.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String orderNumber = trades.get(position).getSourceid();
                        String tranType = trades.get(position).getTrantype();
                        double amount = trades.get(position).getAmount();
                        String addTime = trades.get(position).getDatatime();
                        String description = trades.get(position).getDescription();
                        Bundle data = new Bundle();
                        data.putString("orderNumber", orderNumber);
                        data.putString("tranType", tranType);
                        data.putDouble("amount", amount);
                        data.putString("addTime", addTime);
                        data.putString("description", description);
                        JumpUtil.jump(getContext(), TradeDetailFragment.class.getName(), "交易详情", data);
                    }

                });
            }

            @Override
            public int getItemCount() {
                return trades.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_money_trade_history;
            }
        };
    }

    private void loginZFSys() {
        // Only a successful login stores the account in WalletUser and loads the list; getNextPage
        // needs that account's payaccount. A failed login just hides loading and leaves the list
        // as it was.
        request(RequestBuilder.post()
                .url("https://pay.example/api/user/login")
                .saveCookie("https://pay.example")
                .addParameter("isStore", "5")
                .addParameter("sn", AppUser.getSn())
                .addParameter("id", AppUser.getUser().getId() + ""),
                new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(QDZResponse result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            WalletUser.setAccount(result.convert(Account.class));
                            refresh();
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

    @Override
    public void refresh() {
        // Resetting to 0 makes getNextPage ask for page 1, which startLoading treats as a full
        // refresh.
        pageNo = 0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // pageNo is raised before the request is built, so pageindex is 1-based and counts pages
        // of 20 rows.
        pageNo++;
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.example/user/bank/search/subaccountlist")
                .useCookie("https://pay.example")
                .addParameter("account", WalletUser.getAccount().getPayaccount())
                .addParameter("pageindex", String.valueOf(pageNo))
                .addParameter("pagecount", "20");
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            // A failure turns off load-more and calls loadingEmpty, whatever rows are already
            // listed.
            @Override
            public void onFail(Throwable e) {
                finishLoading();
                recyclerView.setCanLoadMore(false);
                loadingEmpty("");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                finishLoading(); //请求结束
                if (result.isSuccess()) {
                    // Clearing happens only after a successful response, so a failed refresh keeps
                    // the old rows on screen.
                    if (isRefresh) {
                        trades.clear();
                    }

                    PageData data = result.convert(PageData.class);
                    trades.addAll(data.convertList(Trade.class));
                    // The empty view is used only when nothing is listed after this page is added,
                    // for example when a refresh returns no rows.
                    if (trades.isEmpty()) {
                        loadingEmpty("");
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // Load-more is enabled only while the response reports a next page, so the
                    // final page stops further getNextPage calls.
                    if (!data.isHasNextPage()) {
                        recyclerView.setCanLoadMore(false); //没有下一页
                    } else {
                        recyclerView.setCanLoadMore(true); //有下一页
                    }
                } else {
                    ToastUtil.show(result.getMsg());
                    recyclerView.setCanLoadMore(false); //没有下一页
                }
            }
        });
    }
    @Override
    public void startLoading() {
        // Only the first page turns off load-more, starts the pull-down spinner and hides the
        // empty view; later pages change none of these.
        if (pageNo == 1) {
            recyclerView.setCanLoadMore(false); //关闭加载更多
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);//开启下拉刷新动画
            getEmptyView().setVisibility(View.GONE);
        }
    }

    @Override
    public void finishLoading() {
        // Both request callbacks call this first, so the list's loading state ends whether the
        // request succeeds or fails.
        recyclerView.complete();
    }
}
