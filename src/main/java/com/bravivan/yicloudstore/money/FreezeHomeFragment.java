/*
 * Shows the frozen-funds balance and a paged list of the frozen sub-account's trades. Each
 * onResume logs into the payment system, which stores the session cookie and the Account in
 * WalletUser. On success it starts getBalance and refresh, and both read that stored account.
 * refresh resets the page counter and the list, then calls getNextPage, which asks for 20 entries
 * of the next page and appends them to the list the adapter reads. Pulling down starts refresh and
 * reaching the list end starts getNextPage. setCanLoadMore(false) stops paging once the server
 * reports no next page, or after an error.
 */
package com.bravivan.yicloudstore.money;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.money.entity.Account;
import com.bravivan.yicloudstore.money.entity.Balance;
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

public class FreezeHomeFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * freezeAccount shows the formatted frozen total. freezeTrade is hidden whenever the server
     * reports a total count of zero.
     */
    private TextView freezeAccount, freezeTrade;
    /**
     * Empty-state image, shown when the collected list is empty or a page load fails.
     */
    private ImageView imgTradeFreeze;
    /**
     * Shared backing list of the adapter. It is cleared only in refresh and appended to only in
     * getNextPage.
     */
    private List<Trade> trades;
    private EasyAdapter adapter;

    private RefreshableRecyclerView recyclerView;

    /**
     * Last page requested. It is 0 before the first load and is sent as a 1-based page index.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before findViews runs, because findViews attaches it to the
        // recycler view.
        initAdapter();
        setContentView(R.layout.fragment_freeze_account);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging in again on every resume reloads the balance and the trades each time the screen
        // returns.
        loginZFSys();
    }

    /**
     * 初始化账户交易记录适配器
     */
    private void initAdapter() {
        trades = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {

                // Binds from trades by position, so trades must match what the adapter was last
                // told about.
                Trade trade = trades.get(position);
                holder.getTextView(R.id.trade_time).setText(trade.getDatatime());
                holder.getTextView(R.id.trade_type).setText(trade.getTrantype());

                // The sign is added in front of the formatted amount. A credit (isAmountFlow true)
                // gets "+" and green text, and anything else gets "-" and red text.
                String amountStr = Utils.getRMBMoneyString(trade.getAmount());

                if (trade.isAmountFlow()) {
                    //加款
                    amountStr = "+" + amountStr;
                    holder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#009900"));
                    holder.getTextView(R.id.trade_amount).setText(amountStr);
                } else {
                    //减款
                    amountStr = "-" + amountStr;
                    holder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#ff1c1c"));
                    holder.getTextView(R.id.trade_amount).setText(amountStr);
                }

                // The click handler reads trades at the captured position when it is clicked, not
                // when it is bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String orderNumber = trades.get(position).getSourceid();
                        String tranType = trades.get(position).getTrantype();
                        double amount = trades.get(position).getAmount();
                        String addTime = trades.get(position).getDatatime();
                        String description = trades.get(position).getDescription();

                        // The trade fields are handed to TradeDetailFragment under these bundle
                        // keys.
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
                // The count comes straight from trades, so notifyDataSetChanged is enough after
                // each change to the list.
                return trades.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_money_trade_history;
            }
        };
    }

    @Override
    protected void findViews() {
        freezeAccount = findViewById(R.id.freeze_balance_content);
        freezeTrade = findViewById(R.id.freeze_trade);
        recyclerView = findViewById(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(getResources().getColor(R.color.divider), 1));
        // Pull-to-refresh restarts from page 1, and load-more asks for the following page.
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        recyclerView.getRecyclerView().setAdapter(adapter);
        imgTradeFreeze = findViewById(R.id.img_trade_freeze);
    }


    /**
     * 登录支付系统
     */
    private void loginZFSys() {
        // saveCookie keeps the session cookie that every later useCookie request to the same host
        // depends on.
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/api/user/login")
                .saveCookie("https://pay.cloudshop.example")
                .addParameter("isStore", "5")
                .addParameter("sn", AppUser.getSn())
                .addParameter("id", "" + AppUser.getUser().getId());
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
            }

            @Override
            public void onSuccess(QDZResponse result) {
                // The account must be stored before getBalance and refresh run, because both read
                // it. Their two responses may arrive in either order.
                if (result.isSuccess()) {
                    //保存账户信息，供支付系统接口调用
                    WalletUser.setAccount(result.convert(Account.class));

                    //获取余额
                    getBalance();

                    refresh();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }


    /**
     * 获取余额信息
     */
    private void getBalance() {
        // The whole Balance is stored in WalletUser, but this screen shows only its frozen amount.
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/user/bank/search/accountbalance")
                .useCookie("https://pay.cloudshop.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey());
        request(requestBuilder, new QDZRequestListener() {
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

                    WalletUser.setBalance(result.convert(Balance.class));
                    Balance balance = WalletUser.getBalance();
                    String freezeTotalAmount = Utils.getMoneyString(balance.getFrozenPrice());

                    freezeAccount.setText(freezeTotalAmount);

                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }


    @Override
    public void refresh() {
        // Resetting pageNo to 0 makes the next call ask for page 1. Clearing the list and
        // notifying empties the screen at once, and paging is turned back on after an earlier end.
        pageNo = 0;
        trades.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // The counter goes up before the request is built. After refresh it becomes 1, and the
        // next load-more sends 2.
        pageNo++;

        // The account name parameter limits the list to the frozen sub-account, 20 entries per
        // page.
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/user/bank/search/subaccountlist")
                .useCookie("https://pay.cloudshop.example")
                .addParameter("account", WalletUser.getAccount().getPayaccount())
                .addParameter("accountName", "冻结账户")
                .addParameter("pageindex", String.valueOf(pageNo))
                .addParameter("pagecount", "20");

        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // On a failure the list stops paging and the empty image shows, even when earlier
                // pages are still listed.
                finishLoading();
                recyclerView.setCanLoadMore(false);
                //没有订单显示的内容
                imgTradeFreeze.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(QDZResponse result) {
                finishLoading();
                if (result.isSuccess()) {
                    PageData data = result.convert(PageData.class);
                    trades.addAll(data.convertList(Trade.class));
                    // Emptiness is judged on the whole collected list, not only on the page just
                    // received.
                    if (trades.isEmpty()) {
                        imgTradeFreeze.setVisibility(View.VISIBLE);
                    } else {
                        imgTradeFreeze.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    // Paging stops when the server says there is no next page. Otherwise the next
                    // scroll to the end loads more.
                    if (!data.isHasNextPage()) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // The header text depends on the server's total count rather than on the list
                    // length.
                    if (data.getTotalCount() == 0) {
                        freezeTrade.setVisibility(View.GONE);
                    } else {
                        freezeTrade.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.show(result.getMsg());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the pull-down spinner. Later pages load without it.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called from both the success and the failure callback of getNextPage.
        recyclerView.complete();
    }

}
