/*
 * Shows the current user's store income summary and the first page of income records. onCreate
 * hides the navigation bar, inflates the layout, builds the list and adapter in init, and then
 * binds views. Binding attaches the adapter, registers clicks, and starts two GET requests keyed
 * by the user id. The summary request fills three text views. The list request appends records and
 * toggles between the "more" link and the no-record label. Clicks open report screens or a help
 * page, or close the hosting container activity.
 */
package com.bravivan.yicloudstore.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.main.model.HomeIncomeInfo;
import com.bravivan.yicloudstore.main.model.ShopIncome;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.web.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 店铺收入
 */

public class ShopIncomeFragment extends BaseNotifyFragment implements View.OnClickListener {
    private TextView incomeTotal, incomeXl, incomeXse, tvMore,tvNoRecord;
    /**
     * Backing list for the adapter, read by position. It only grows, through addAll.
     */
    private List<ShopIncome> shopIncomeList;
    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar();
        setContentView(R.layout.fragment_shop_income);
        // init must run before findViews so the recycler view receives the built adapter instead
        // of null.
        init();
        findViews();
    }

    @Override
    protected void findViews() {
        incomeTotal = findViewById(R.id.tv_income_total);
        incomeXl = findViewById(R.id.tv_income_xl);
        incomeXse = findViewById(R.id.tv_income_xse);
        tvMore = findViewById(R.id.tv_more);
        tvNoRecord = findViewById(R.id.tv_no_record);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        registerViews();
        // Requests start only after the views are bound, because their callbacks write into those
        // views.
        showIncomeTotal();
        showIncomeStatement();
    }

    @Override
    protected void registerViews() {
        findViewById(R.id.iv_income_srbb).setOnClickListener(this);
        findViewById(R.id.iv_income_xlbb).setOnClickListener(this);
        findViewById(R.id.iv_income_xsebb).setOnClickListener(this);
        findViewById(R.id.iv_income_back).setOnClickListener(this);
        findViewById(R.id.iv_income_wh).setOnClickListener(this);
        tvMore.setOnClickListener(this);
    }

    private void init() {
        shopIncomeList = new ArrayList<>();
        // Every row uses item_shop_income and shows the order number, the order total in yuan, the
        // profit, and the delivery date.
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_shop_income;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                ShopIncome shopIncome = shopIncomeList.get(position);
                String bhStr = "订单编号：" + shopIncome.getNumber();
                holder.getTextView(R.id.income_bh).setText(bhStr);
                String jeStr = "订单金额：" + Utils.getMoneyString(shopIncome.getTotalAmount()) + "元";
                holder.getTextView(R.id.income_je).setText(jeStr);
                // Profit is shown with a leading "+", e.g. "+" followed by the formatted amount.
                String srStr = "+" + Utils.getMoneyString(shopIncome.getProfit());
                holder.getTextView(R.id.income_sr).setText(srStr);
                String rqStr = DateUtils.getDateString(shopIncome.getDeliveryTime());
                holder.getTextView(R.id.income_rq).setText(rqStr);
            }

            @Override
            public int getItemCount() {
                return shopIncomeList.size();
            }
        };
    }

    /**
     * 获取收入总额
     */
    private void showIncomeTotal() {
        // The user id is turned into a string by concatenation. On success the data is parsed as
        // HomeIncomeInfo. A transport failure shows a fixed toast, and an unsuccessful response
        // shows the server message.
        request(RequestBuilder.get()
                .url("https://api.example/report/findStoreReportHome")
                .addParameter("userId", AppUser.getUser().getId() + ""), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("收入获取失败");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    HomeIncomeInfo incomeInfo = result.convertDataToObject(HomeIncomeInfo.class);
                    String incomeStr = Utils.getMoneyString(incomeInfo.getIncome());
                    incomeTotal.setText(incomeStr);
                    // Appending "" turns the sale count into a String, so setText displays the
                    // number.
                    incomeXl.setText(incomeInfo.getCommoditySaleNum() + "");
                    // Income and sales amount go through Utils.getMoneyString, while the sale
                    // count is shown as is.
                    incomeXse.setText(Utils.getMoneyString(incomeInfo.getSaleAmount()));
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 店铺收入列表
     */
    private void showIncomeStatement() {
        // Requests a fixed page, number 1 of size 10; the full history is reached through the
        // "more" link. A transport failure is ignored without any message.
        request(RequestBuilder.get()
                .url("https://api.example/report/findIncomeStatement")
                .addParameter("userId", AppUser.getUser().getId() + "")
                .addParameter("pageNo", "1").addParameter("pageSize", "10"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    PageData data = result.convertDataToObject(PageData.class);
                    List<ShopIncome> tempList = data.convertData(ShopIncome.class);
                    // Appends to the existing list; this runs once per findViews, so the list
                    // holds this single page.
                    shopIncomeList.addAll(tempList);
                    // An empty result hides "more" and shows the no-record label instead.
                    if (!shopIncomeList.isEmpty()) {
                        tvMore.setVisibility(View.VISIBLE);
                        tvNoRecord.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        tvMore.setVisibility(View.GONE);
                        tvNoRecord.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_income_back:
                // Closes the hosting container activity when there is one.
                ContainerActivity containerActivity = getContainerActivity();
                if (containerActivity != null) {
                    containerActivity.finish();
                }
                break;
            case R.id.iv_income_wh:
                // Appends the current time in milliseconds as a parameter, so each open requests a
                // distinct address.
                WebViewFragment.openUrl(getContext(), "说明", String.format("https://h5.example/html/reportCount/explain.html?timeStamp=%s", DateUtils.getTimeMills()));
                break;
            case R.id.iv_income_srbb:
                JumpUtil.jump(getContext(), IncomeReportFragment.class.getName(), "收入报表");
                break;
            case R.id.iv_income_xlbb:
                JumpUtil.jump(getContext(), ShopSalesReportFragment.class.getName(), "商品销量报表");
                break;
            case R.id.iv_income_xsebb:
                JumpUtil.jump(getContext(), SalesReportFragment.class.getName(), "销量额报表");
                break;
            // "More" opens the same income report as the income report icon.
            case R.id.tv_more:
                JumpUtil.jump(getContext(), IncomeReportFragment.class.getName(), "收入报表");
                break;
        }
    }
}
