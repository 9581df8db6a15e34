/*
 * Shows and edits a store's commission ratios: one store-wide default plus a paged list of
 * per-item overrides. On creation, init builds the list adapter and a help button, then findViews
 * binds views, wires listeners and sends two requests: one for the default rebate, which fills
 * commissionRebateData, applyScopeType and id, and one for the first page of item rebates into
 * commissionStores. Editing either ratio goes through showCommissionInputDialog, which checks the
 * value against the default rebate's range and then posts an update, and deleting an item posts a
 * delete and removes its row. Items added on another screen come back through onActivityResult,
 * which reloads the list from page one.
 */
package com.bravivan.yicloudstore.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.dialog.CommissionInputDialog;
import com.bravivan.yicloudstore.dialog.CommissionTypeChooseDialog;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.main.model.CommissionPageData;
import com.bravivan.yicloudstore.main.model.CommissionRebateData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.web.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PageLoadView so that the refreshable list and this fragment share one paging
 * contract: refresh, getNextPage, startLoading and finishLoading.
 */
public class CommissionSetFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    private TextView commissionStoreStart;
    private TextView commissionStoreEnd;
    private TextView tvRatioRange;
    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private ConstraintLayout commissionEmptyLayout;

    /**
     * Last requested page, counted from 1; refresh sets it to 0 and getNextPage increments it
     * before each request.
     */
    private int pageNo = 0;
    /**
     * When true, the next successful page replaces commissionStores instead of being appended to
     * it. Pull-to-refresh and a matching activity result set it, and load-more clears it.
     */
    private boolean isRefresh = false;
    /**
     * Scope type of the store default rebate as last loaded; updateStoreDefaultRebate uses it to
     * choose between updating and adding.
     */
    private int applyScopeType;
    /**
     * Held so the anonymous dialog listener can pass this fragment, not the listener, as the one
     * that receives the activity result.
     */
    private Fragment fragmentThis;

    /**
     * Backing list of the adapter; getItemCount and onBindViewHolder read it directly, so changes
     * to it are reported with adapter notify calls.
     */
    private List<CommissionPageData.CommissionData> commissionStores;
    /**
     * Stays null until findStoreDefaultRebate succeeds; showCommissionInputDialog does nothing
     * while it is null.
     */
    private CommissionRebateData commissionRebateData;

    /**
     * Id of the store default rebate, sent when that rebate is updated.
     */
    private int id;

    /**
     * Indexed by an item's applyScopeType; only indices 3 to 6 hold drawables, so type 4, for
     * example, picks the second gradient.
     */
    private int[] typeBackgrounds = {0, 0, 0, R.drawable.shape_gradient_ff603b_corners_2dp, R.drawable.shape_gradient_5a4dff_corners_2dp,
            R.drawable.shape_gradient_30d6c0_corners_2dp, R.drawable.shape_gradient_9721f2_corners_2dp};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_commission_set);

        // init has to run before findViews, because findViews attaches the adapter that init
        // creates.
        init();
        findViews();
    }

    private void init() {
        fragmentThis = this;

        commissionStores = new ArrayList<>();

        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            // Adds a help button to the host activity that opens a web page with the commission
            // description.
            activity.addImageButton(R.mipmap.fenxiao_yongjinshezhi_wenhao_v21, "des", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewFragment.openUrl(getContext(), "微店主佣金说明", "http://h5.shop-service.example/component/app/comInstructions.html");
                }
            });
        }

        adapter = new EasyAdapter(getContext()) {

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_commission_set;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // position indexes commissionStores directly, so the list and the adapter must
                // stay in step.
                CommissionPageData.CommissionData commissionData = commissionStores.get(position);

                ImageView commissionGoodImage = holder.getImageView(R.id.commission_good_image);
                // Only the first image is shown; the item's image list is expected to hold at
                // least one entry.
                String imageUrl = commissionData.getImageList().get(0);
                ImageLoadUtils.loadImage(getContext(), imageUrl, commissionGoodImage);

                TextView tvType = holder.getTextView(R.id.tv_commission_type);
                tvType.setText(commissionData.getApplyScopeName());
                // Background chosen by scope type through typeBackgrounds.
                tvType.setBackground(CommissionSetFragment.this.getResources().getDrawable(typeBackgrounds[commissionData.getApplyScopeType()]));

                // 商品名以及价格
                TextView commissionGoodName = holder.getTextView(R.id.commission_good_name);
                String goodName = commissionData.getName();
                commissionGoodName.setText(goodName);
                // The price row is shown only for scope type 3. Other types hide it explicitly, so
                // a recycled row that last held a type 3 item does not keep showing prices.
                holder.getView(R.id.goods_price_layout).setVisibility(commissionData.getApplyScopeType() == 3 ? View.VISIBLE : View.GONE);
                if (commissionData.getApplyScopeType() == 3) {
                    TextView commissionGoodRetail = holder.getTextView(R.id.commission_good_retail);
                    String retailPrice = "零售：" + Utils.getMoneyString(commissionData.getRetailprice());
                    commissionGoodRetail.setText(retailPrice);
                    TextView commissionGoodTrade = holder.getTextView(R.id.commission_good_trade);
                    String tradePrice = "批发：" + Utils.getMoneyString(commissionData.getTradeprice());
                    commissionGoodTrade.setText(tradePrice);
                }

                if (!commissionStores.isEmpty()) {
                    double ratioNumber = commissionData.getRatioNumber();
                    String ratioNumberStr = Utils.getMoneyString(ratioNumber);
                    // Splits the formatted ratio into an integer part and a fraction-with-percent
                    // part across two text views.
                    showGoodRebate(ratioNumberStr, holder);
                }

                // The listener captures this holder and position at bind time; the delete path
                // rebinds the later rows, so the captured positions stay current.
                holder.getImageView(R.id.commission_good_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommissionInputDialog(holder, position);
                    }
                });

                holder.getImageView(R.id.commission_good_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("删除后，此商品将按照默认佣金比例，确定删除吗？", "取消", "确定", 0);
                        // The clickNegativeButton callback issues the delete, and
                        // clickPositiveButton does nothing.
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                            }

                            @Override
                            public void clickNegativeButton() {
                                deleteStoreGoodRebate(position);
                            }
                        });
                        dialog.show(CommissionSetFragment.this.getFragmentManager(), null);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return commissionStores.size();
            }
        };
    }

    @Override
    protected void findViews() {
        commissionStoreStart = findViewById(R.id.commission_store_start);
        commissionStoreEnd = findViewById(R.id.commission_store_end);
        tvRatioRange = findViewById(R.id.tv_ratio_range);
        recyclerView = findViewById(R.id.commission_set_recycler);
        commissionEmptyLayout = findViewById(R.id.commission_empty_layout);

        // The adapter goes on the RecyclerView inside RefreshableRecyclerView.
        recyclerView.getRecyclerView().setAdapter(adapter);

        registerViews();

        // The default-rebate request and the first list page are sent one after the other without
        // waiting, so either can finish first.
        findStoreDefaultRebate();

        // isRefresh is still false here, but the list is empty, so appending gives the same result
        // as replacing.
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 18 is the request code passed to CommissionGoodFragment.openThisView in onClick, and 19
        // is the result code that marks a change; updateStoreDefaultRebate sets the same 19 on
        // this activity.
        if (18 == requestCode && 19 == resultCode) {
            isRefresh = true;
            refresh();
        }
    }

    @Override
    protected void registerViews() {
        findViewById(R.id.edit_default_commission).setOnClickListener(this);
        findViewById(R.id.add_commission_good).setOnClickListener(this);

        // Pull-to-refresh reloads from page one and replaces the list.
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                refresh();
            }
        });

        // Load-more requests the next page and appends it.
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                getNextPage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_default_commission:
                // A null holder marks the store default as the target of the edit.
                showCommissionInputDialog(null, 0);
                break;

            case R.id.add_commission_good:
                CommissionTypeChooseDialog.newInstance(new CommissionTypeChooseDialog.SelectListener() {
                    @Override
                    public void select(int type) {
                        // Only types 3 and 4 open the picker; any other type closes the chooser
                        // without action.
                        switch (type) {
                            case 3:
                                CommissionGoodFragment.openThisView(fragmentThis, "选择商品", type, 18);
                                break;

                            case 4:
                                CommissionGoodFragment.openThisView(fragmentThis, "选择产品系列", type, 18);
                                break;
                        }
                    }
                }).show(getFragmentManager(), "");
                break;
        }
    }

    private void showStoreDefaultRebate(String ratioNumber) {
        // Splits on the first '.', so "12.50" gives "12" and "50%". The string must contain a '.',
        // because indexOf returns -1 without one.
        String commissionStoreStartStr = ratioNumber.substring(0, ratioNumber.indexOf("."));
        String commissionStoreEndStr = ratioNumber.substring(ratioNumber.indexOf(".") + 1) + "%";
        commissionStoreStart.setText(commissionStoreStartStr);
        commissionStoreEnd.setText(commissionStoreEndStr);
    }

    private void showGoodRebate(String ratioNumber, EasyViewHolder holder) {
        // Same split as showStoreDefaultRebate, written into this row's text views.
        String commissionGoodStartStr = ratioNumber.substring(0, ratioNumber.indexOf("."));
        String commissionGoodEndStr = ratioNumber.substring(ratioNumber.indexOf(".") + 1) + "%";
        holder.getTextView(R.id.commission_good_start).setText(commissionGoodStartStr);
        holder.getTextView(R.id.commission_good_end).setText(commissionGoodEndStr);
    }

    //查找默认佣金比例
    private void findStoreDefaultRebate() {
        // Loads the default rebate. On success it fills commissionRebateData, which enables the
        // input dialog, and stores applyScopeType and id for later updates.
        request(RequestBuilder.post()
                        .url("https://api.shop-service.example/rebate/findStoreDefaultRebate")
                        .addParameter("storeId", AppUser.getUser().getStoreId()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            commissionRebateData = result.convertDataToObject(CommissionRebateData.class);

                            // Kept apart from commissionRebateData because
                            // updateStoreDefaultRebate reads these two fields directly.
                            applyScopeType = commissionRebateData.getApplyScopeType();
                            id = commissionRebateData.getId();

                            double ratioNumber = commissionRebateData.getRatioNumber();
                            String ratioNumberStr = Utils.getMoneyString(ratioNumber);
                            showStoreDefaultRebate(ratioNumberStr);
                            // setFlags replaces every paint flag, so anti-aliasing is set again
                            // together with the underline.
                            tvRatioRange.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            tvRatioRange.setText(Utils.getFriendNumber(commissionRebateData.getStartRange()) + "%~" + Utils.getFriendNumber(commissionRebateData.getEndRange()) + "%");
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    private void updateStoreDefaultRebate(String ratioNumber) {
        // ratioNumber is always sent; the URL and the other parameters depend on applyScopeType.
        RequestBuilder builder = RequestBuilder.post();
        builder.addParameter("ratioNumber", ratioNumber);

        switch (applyScopeType) {
            // Type 2 updates the existing default rebate by its id.
            case 2:
                //更新
                builder.url("https://api.shop-service.example/rebate/updateRebate");
                builder.addParameter("id", "" + id);
                break;

            // Types 100, 200 and 300 add a new rebate with applyScopeType "2". The reload after
            // success refreshes applyScopeType and id, so the next edit follows whatever the
            // server then reports.
            case 100:
            case 200:
            case 300:
                //新增
                builder.url("https://api.shop-service.example/rebate/addRebate");
                builder.addParameter("applyScopeType", "2");
                break;
        }

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    // Reloads the default so the display, applyScopeType and id match the server
                    // after the change.
                    findStoreDefaultRebate();

                    //返回时 更新默认佣金比例
                    getActivity().setResult(19);

                    ToastUtil.show("修改成功");
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    private void updateStoreGoodRebate(String ratioNumber, EasyViewHolder holder, int position) {
        request(RequestBuilder.post()
                        .url("https://api.shop-service.example/rebate/updateRebate")
                        .addParameter("ratioNumber", ratioNumber)
                        .addParameter("id", "" + commissionStores.get(position).getId()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // This row's text views are rewritten and its entry in commissionStores
                            // is updated, so a later rebind shows the new ratio.
                            commissionStores.get(position).setRatioNumber(Double.parseDouble(ratioNumber));
                            // ratioNumber comes from the same formatter that the row display uses,
                            // so this split gives the same two parts a rebind would show.
                            String commissionGoodStartStr = ratioNumber.substring(0, ratioNumber.indexOf("."));
                            String commissionGoodEndStr = ratioNumber.substring(ratioNumber.indexOf(".") + 1) + "%";
                            holder.getTextView(R.id.commission_good_start).setText(commissionGoodStartStr);
                            holder.getTextView(R.id.commission_good_end).setText(commissionGoodEndStr);

                            ToastUtil.show("修改成功");
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    private void deleteStoreGoodRebate(int position) {
        request(RequestBuilder.post()
                        .url("https://api.shop-service.example/rebate/deleteRebate")
                        .addParameter("id", "" + commissionStores.get(position).getId()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // After the removal the later rows shift up, for example deleting
                            // position 2 of 5 turns old rows 3 and 4 into 2 and 3.
                            // notifyItemRangeChanged rebinds them so their click listeners capture
                            // the new positions.
                            commissionStores.remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, commissionStores.size());

                            // When the last item is removed, the list is swapped for the empty
                            // layout.
                            if (commissionStores.isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                commissionEmptyLayout.setVisibility(View.VISIBLE);
                            }

                            ToastUtil.show("删除成功");
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    /**
     * A null holder means the store default is being edited, and position is then ignored. The
     * dialog's bounds come from commissionRebateData, so nothing opens until findStoreDefaultRebate
     * has succeeded.
     */
    private void showCommissionInputDialog(EasyViewHolder holder, int position) {
        // Opens nothing, with no message, until the default rebate has loaded.
        if (commissionRebateData == null) {
            return;
        }
        CommissionInputDialog dialog = CommissionInputDialog.newInstance("取消", "确定", commissionRebateData.getStartRange(), commissionRebateData.getEndRange());
        dialog.setOperator(new CommissionInputDialog.Operator() {
            @Override
            public void clickPositiveButton(String value) {
                // An empty value shows a toast and leaves the dialog's outcome to the dialog
                // itself; no request is made.
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.show("请输入佣金比例值");
                } else {
                    double inputDob = Double.parseDouble(value);
                    // The bounds are inclusive: with a range of 5 to 20, 4.9 is rejected and 20 is
                    // accepted.
                    if (inputDob < commissionRebateData.getStartRange() || inputDob > commissionRebateData.getEndRange()) {
                        ToastUtil.show("请输入" + Utils.getFriendNumber(commissionRebateData.getStartRange()) + "~" + Utils.getFriendNumber(commissionRebateData.getEndRange()) + "之间的数字");
                    } else {
                        // The value is reformatted with the same formatter the screen uses before
                        // it is sent and then split for display.
                        String inputStr = Utils.getMoneyString(inputDob);
                        if (null != holder) {
                            updateStoreGoodRebate(inputStr, holder, position);
                        } else {
                            updateStoreDefaultRebate(inputStr);
                        }
                    }
                }
            }

            @Override
            public void clickNegativeButton() {
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void refresh() {
        // Reset to 0 so the increment in getNextPage requests page 1.
        pageNo = 0;
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request, so startLoading sees the page being fetched.
        pageNo++;
        request(RequestBuilder.post()
                        .url("https://api.shop-service.example/rebate/findStoreCommodityRebate")
                        .addParameter("storeId", AppUser.getUser().getStoreId())
                        .addParameter("pageNo", ""+pageNo)
                        .addParameter("pageSize", "10"),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // After a failure load-more stays off until a later successful page turns
                        // it back on.
                        recyclerView.setCanLoadMore(false);
                        finishLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        finishLoading();
                        if (result.isSuccess()) {
                            // Cleared only on a refresh, and only once the new page has arrived,
                            // so the old rows stay visible while the request is in flight.
                            if (isRefresh) {
                                commissionStores.clear();
                            }

                            CommissionPageData data = result.convertDataToObject(CommissionPageData.class);
                            List<CommissionPageData.CommissionData> tempList = data.getData();
                            // Appended in server order, after any rows from earlier pages.
                            commissionStores.addAll(tempList);

                            if (!commissionStores.isEmpty()) {
                                commissionEmptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                // Notified only when there is something to show; an empty result
                                // hides the list behind the empty layout instead.
                                adapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                commissionEmptyLayout.setVisibility(View.VISIBLE);
                            }

                            // The page size is 10, so a short page marks the end: 7 items turn
                            // load-more off, while 10 leave it on for another request.
                            if (tempList.size() < 10) {
                                recyclerView.setCanLoadMore(false);
                            } else {
                                recyclerView.setCanLoadMore(true);
                            }
                        } else {
                            recyclerView.setCanLoadMore(false);
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the pull-to-refresh spinner; later pages rely on the list's
        // load-more state.
        if (pageNo == 1) {
            // Load-more is turned off while page 1 loads, so a next-page request cannot start on
            // top of a refresh.
            recyclerView.setCanLoadMore(false);
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called on both success and failure of a page request.
        recyclerView.complete();
    }
}
