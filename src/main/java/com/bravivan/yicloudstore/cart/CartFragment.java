/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list where the user can tick
 * entries, change quantities, remove entries and send the ticked ones to checkout. Row data lives
 * in carts and tick state lives in goodsSelection, keyed by cart entry id. Changes to either are
 * followed by refreshSelection, which rebinds every row and recomputes the footer total and
 * select-all icon. Quantity edits and removals go to the server straight away, and a successful
 * removal calls refresh, which clears the list and reloads it through getNextPage. init must run
 * before findViews, because findViews attaches the adapter that init builds.
 */
package com.bravivan.yicloudstore.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.inter.PageLoadView;
import com.bravivan.yicloudstore.cart.model.Cart;
import com.bravivan.yicloudstore.cart.model.DiscountData;
import com.bravivan.yicloudstore.cart.model.NewCartListData;
import com.bravivan.yicloudstore.dialog.CountInputDialog;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.LogUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.ColorDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车
 */

public class CartFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {

    /**
     * Wraps the RecyclerView and its SwipeRefreshLayout; load-more is switched off so the whole
     * cart arrives in a single request.
     */
    private RefreshableRecyclerView recyclerView;
    private ImageView allSelectImageView;

    private TextView totalTextView;
    private TextView discountView;

    /**
     * Made visible only when a load returns no entries; refresh hides it again.
     */
    private ImageView emptyView;

    /**
     * Footer bar holding select-all, total and buy; hidden for an empty cart and shown again when
     * a load returns entries.
     */
    private View actionView;

    /**
     * Rows in display order; the adapter reads positions directly from this list.
     */
    private List<NewCartListData.ShoplistBean> carts;
    /**
     * Tick state per cart entry id, where an id missing from the map counts as unticked and
     * invalid entries are only ever stored as false. refresh does not clear it, so ticks carry
     * over when the same ids are reloaded.
     */
    private HashMap<String, Boolean> goodsSelection;

    private RecyclerView.Adapter adapter;

    /**
     * Incremented on each request and reset to 0 by refresh, so it reads 1 for the first load
     * after a refresh; startLoading relies on that. It is not sent with the request.
     */
    private int pageNo;

    /**
     * Stops refresh from starting a second load while one is in flight; finishLoading clears it on
     * both success and failure.
     */
    private boolean isRefreshing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViews, which attaches the adapter created here and reads the lists
        // it sets up.
        init();
        setContentView(R.layout.fragment_main_cart);
        findViews();
    }

    @Override
    protected void findViews() {
        discountView = findView(R.id.discount_view);
        recyclerView = findView(R.id.cart_list);
        allSelectImageView = findView(R.id.cart_all_state);
        totalTextView = findView(R.id.cart_total);
        emptyView = findView(R.id.iv_cart_empty);
        actionView = findView(R.id.cart_action);

        // Adds 8dp of spacing between cart rows.
        recyclerView.getRecyclerView()
                .addItemDecoration(new ColorDivider(0, ScreenUtil.dip2px(8)));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });

        // Only one page is ever requested; getNextPage switches this off again after each
        // successful load.
        recyclerView.setCanLoadMore(false);
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

        findView(R.id.cart_all).setOnClickListener(this);
        findView(R.id.cart_buy).setOnClickListener(this);
    }

    @Override
    public void loadingEmpty() {
        // Reached from getNextPage when the reloaded list is empty; hiding the footer keeps buy
        // and select-all out of reach with nothing listed.
        emptyView.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_all:
                // selectAll reads the current all-ticked state before flipping it, and
                // refreshSelection then redraws the rows and the total with the new ticks.
                selectAll();
                refreshSelection();
                break;
            case R.id.cart_buy:
                buy();
                break;
        }
    }

    private void init() {

        carts = new ArrayList<>();
        goodsSelection = new HashMap<>();

        // Binds each row from carts by position; click listeners capture that row's bean and
        // index, and refreshSelection rebinds all rows so they are captured afresh after any
        // change.
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_cart;
            }

            @Override
            public void onBindViewHolder(final EasyViewHolder holder, final int position) {
                final NewCartListData.ShoplistBean cart = carts.get(position);

                // Invalid entries get the disabled badge and a delete button instead of the tick,
                // quantity editor and remove button; INVISIBLE keeps their space so the row layout
                // does not shift.
                if (cart.isValid()) {
                    holder.getImageView(R.id.goods_disabled).setVisibility(View.GONE);
                    holder.getImageView(R.id.goods_select).setVisibility(View.VISIBLE);
                    holder.getView(R.id.goods_count_edit).setVisibility(View.VISIBLE);
                    holder.getView(R.id.goods_remove).setVisibility(View.VISIBLE);
                    holder.getView(R.id.goods_del).setVisibility(View.GONE);
                } else {
                    holder.getImageView(R.id.goods_disabled).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.goods_select).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.goods_count_edit).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.goods_del).setVisibility(View.VISIBLE);
                    holder.getView(R.id.goods_remove).setVisibility(View.GONE);
                }

                // Uses the first entry of the image list, so every bean is expected to carry at
                // least one image.
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(cart.getImageList().get(0)),
                        holder.getImageView(R.id.goods_image));

                // crub == 1 marks an entry priced by quantity tiers (see getPrice); when its icon
                // shows, the name is padded with three full-width spaces.
                holder.getImageView(R.id.icon_jc).setVisibility(cart.getCrub() == 1 ? View.VISIBLE : View.GONE);

                holder.getTextView(R.id.goods_name).setText(cart.getCrub() == 1 ? "　　　" + cart.getName() : cart.getName());

                final int index = position;

                // For tiered entries the unit price depends on the current quantity, so this text
                // changes as the count changes.
                holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(getPrice(cart)));

                String numStr = "" + cart.getNum();
                holder.getTextView(R.id.goods_count_edit_count).setText(numStr);

                holder.getTextView(R.id.goods_count_edit_count).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is given the bean itself; carts.get(index) is that same bean,
                        // so once the count is set, cart.getNum() already returns the new value
                        // sent to the server.
                        CountInputDialog.newInstance(cart, new CountInputDialog.CountInputListener() {
                            @Override
                            public void getCount(int count) {
                                carts.get(index).setNum(count);
                                updateCart(cart.getId(), cart.getNum());
                                refreshSelection();
                            }
                        }).show(getFragmentManager(), "");
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cart.isValid()) {
                            GoodsDetailFragment.showGoodsDetail(getContext(), cart.getSpuId());
                        }
                    }
                });

                holder.getView(R.id.goods_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The removal request is wired to clickNegativeButton, and
                        // clickPositiveButton does nothing.
                        final TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认该商品移除购物车？", "取消", "确定",
                                0);
                        dialog.setOperator(new TwoButtonDialog.Operator() {

                            @Override
                            public void clickPositiveButton() {

                            }

                            @Override
                            public void clickNegativeButton() {
                                removeGoods(cart.getId());
                            }
                        });

                        dialog.show(getFragmentManager(), null);
                    }
                });

                // Same confirm-then-remove flow as the remove button, offered on entries that are
                // no longer valid.
                holder.getTextView(R.id.goods_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认该商品移除购物车？", "取消", "确定",
                                0);
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                            }

                            @Override
                            public void clickNegativeButton() {
                                removeGoods(cart.getId());
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                });

                holder.getView(R.id.goods_count_edit_delete).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Lowest count allowed is 1, or the first tier's min for tiered entries;
                        // for example, a first tier with min 10 stops decrementing at 10.
                        int min = 1;
                        if (cart.getCrub() == 1 && cart.getCrubprice() != null) {
                            NewCartListData.ShoplistBean.CrubpriceBean crubpriceBean = cart.getCrubprice().get(0);
                            min = crubpriceBean.getMin();
                        }
                        // Steps down by one; the new count is sent to the server and the total is
                        // redrawn.
                        if (cart.getNum() > min) {
                            holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(getPrice(cart)));
                            carts.get(index).setNum(cart.getNum() - 1);
                            updateCart(cart.getId(), cart.getNum());
                            refreshSelection();
                        }

                    }
                });

                holder.getView(R.id.goods_count_edit_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Steps up by one only below stock; for example, num 5 with stock 5 shows
                        // the low-stock toast and sends nothing.
                        if (cart.getNum() < cart.getStock()) {
                            holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(getPrice(cart)));
                            carts.get(index).setNum(cart.getNum() + 1);
                            updateCart(cart.getId(), cart.getNum());
                            refreshSelection();
                        } else {
                            ToastUtil.show("库存不足");
                        }
                    }
                });


                // Toggles this entry's tick; selectCommodity keeps invalid entries at false.
                holder.getImageView(R.id.goods_select).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectCommodity(cart);
                        refreshSelection();
                    }
                });

                // The tick icon reflects goodsSelection, so it survives rebinding and reloads.
                if (isCommoditySelected(cart)) {
                    holder.getImageView(R.id.goods_select).setImageResource(R.mipmap
                            .icon_common_gou_hov);
                } else {
                    holder.getImageView(R.id.goods_select).setImageResource(R.mipmap
                            .icon_common_gou_nor);
                }
            }

            @Override
            public int getItemCount() {
                return carts.size();
            }
        };
    }

    /**
     * For tiered entries, tiers are scanned from last to first and the first whose min is at most
     * the quantity wins. With tiers in ascending min order, that is the highest tier reached.
     * Example: tiers (min 1, price 10.0) and (min 10, price 8.0) give 8.0 for num 12 and 10.0 for
     * num 5. If no tier matches, or the entry is not tiered, the plain price is used.
     */
    private double getPrice(NewCartListData.ShoplistBean cart) {
        if (cart.getCrub() == 1) {
            List<NewCartListData.ShoplistBean.CrubpriceBean> crubpriceBeanList = cart.getCrubprice();
            if (crubpriceBeanList != null && !crubpriceBeanList.isEmpty()) {
                int size = crubpriceBeanList.size();
                NewCartListData.ShoplistBean.CrubpriceBean crubpriceBean = null;
                for (int i = size - 1; i >= 0; i--) {
                    crubpriceBean = crubpriceBeanList.get(i);
                    if (cart.getNum() >= crubpriceBean.getMin()) {
                        return crubpriceBean.getMinprice();
                    }
                }
            }
        }
        return cart.getPrice();
    }

    /**
     * Stores one entry's tick; invalid entries are forced to false whatever isSelect says.
     */
    private void selectCommodity(NewCartListData.ShoplistBean commodity, boolean isSelect) {
        if (!commodity.isValid()) {
            goodsSelection.put(commodity.getId(), false);
        } else {
            goodsSelection.put(commodity.getId(), isSelect);
        }
    }

    /**
     * Flips the entry's current tick.
     */
    private void selectCommodity(NewCartListData.ShoplistBean commodity) {
        selectCommodity(commodity, !isCommoditySelected(commodity));
    }

    /**
     * Applies the same tick to every listed entry, invalid ones still getting false.
     */
    private void selectAll(boolean isSelect) {
        for (NewCartListData.ShoplistBean cart : carts) {
            selectCommodity(cart, isSelect);
        }
    }

    /**
     * Unticks everything if all entries are ticked, otherwise ticks everything; calculateTotal
     * also repaints the footer as a side effect. Because invalid entries can never be ticked, any
     * invalid entry keeps all-selected false, so each press ticks all valid entries again.
     */
    private void selectAll() {
        boolean isAllSelected = (boolean) calculateTotal()[0];
        selectAll(!isAllSelected);
    }

    /**
     * Call after any change to carts or goodsSelection so the rows, the total and the select-all
     * icon agree.
     */
    private void refreshSelection() {
        adapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 某件商品是否被选中
     */
    private boolean isCommoditySelected(NewCartListData.ShoplistBean commodity) {
        // The containsKey check keeps an id that has never been ticked from unboxing a null
        // Boolean.
        return goodsSelection.containsKey(commodity.getId()) && goodsSelection.get(commodity.getId
                ());
    }

    /**
     * 计算总价
     *
     * @return 0:是否全选, 1:总价
     */
    private Object[] calculateTotal() {
        double total = 0;
        boolean isAllSelected = true;

        int selectedCount = 0;
        for (NewCartListData.ShoplistBean cart : carts) {
            if (isCommoditySelected(cart)) {
                // Uses the same tier-aware unit price as the row display; for example, num 12 at a
                // tier price of 8.0 adds 96.0.
                total += getPrice(cart) * cart.getNum();
                selectedCount++;
            } else {
                isAllSelected = false;
            }
        }

        // With nothing ticked, including an empty cart, select-all shows as off even though no
        // entry failed the loop's test.
        if (selectedCount == 0) {
            isAllSelected = false;
        }

        // 刷新ui
        allSelectImageView.setImageResource(isAllSelected ? R.mipmap.icon_common_gou_hov : R
                .mipmap.icon_common_gou_nor);
        totalTextView.setText(Html.fromHtml("<font color='#555555'>总计:</font><font color='#ff1c1c'>"
                + Utils.getRMBMoneyString(total) + "</font>"));

        // Callers cast element 0 to boolean; element 1 is the boxed Double total.
        return new Object[]{isAllSelected, total};
    }

    /**
     * 购买
     */
    private void buy() {
        // The order is built from ticked entries using the same tier price as the displayed total,
        // so the checkout sum matches the footer.
        double total = 0;
        List<Cart.Commodity> orderCarts = new ArrayList<>();

        for (NewCartListData.ShoplistBean cartCommodity : carts) {
            if (!isCommoditySelected(cartCommodity)) {
                continue;
            }
            Cart.Commodity commodity = new Cart.Commodity(cartCommodity.getSpuId(), cartCommodity
                    .getName(), getPrice(cartCommodity), cartCommodity.getNum(), cartCommodity
                    .getImg());
            commodity.setCartId(cartCommodity.getId());
            orderCarts.add(commodity);
            total += getPrice(cartCommodity) * cartCommodity.getNum();
        }

        // Stops with a prompt if no entry is ticked.
        if (orderCarts.isEmpty()) {
            ToastUtil.show("请选择商品");
            return;
        }

        // Blocks checkout when the summed price is zero or less, for example when entries carry a
        // price of 0.
        if (total <= 0) {
            ToastUtil.show("商品价格有误，暂时无法下单");
            return;
        }

        Cart cart = new Cart(total, orderCarts);
        // Passes the total and ticked entries, including each cart id, to the checkout screen.
        CartBuyFragment.cartBuy(getContext(), cart, CartBuyFragment.CART_BY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen resumes, but only for a signed-in user, since the request
        // needs the user id.
        if (AppUser.isLogin()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Also reloads when the fragment is shown again after being hidden, because resume does
        // not fire in that case.
        if (!hidden && AppUser.isLogin()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // While a load is running, further calls are ignored.
        if (!isRefreshing) {
            isRefreshing = true;
            pageNo = 0;
            // Old rows are dropped and the adapter told before the request, so positions never
            // point past the cleared list; goodsSelection is kept.
            carts.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            getNextPage();
        }
    }

    /**
     * Fetches the bulk-purchase summary and shows the banner only when both the item count and the
     * saving are positive; a failed or unsuccessful response leaves the banner as it was.
     */
    private void getDiscountData() {
        request(
                RequestBuilder.get()
                        .url("https://cloudstore.example/shopcart/listshopcatshow")
                        .addParameter("userId", AppUser.getUser().getId()),
                new RequestListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable error) {
                    }

                    @Override
                    public void onSuccess(Response result) {

                        if (!result.isSuccess()) {
                            return;
                        }

                        DiscountData discountData = result.convertDataToObject(DiscountData.class);
                        // For example, a count of 3 with a saving of 0 hides the banner.
                        if(discountData.getNum() <=  0 || discountData.getNumprice() <= 0) {
                            discountView.setVisibility(View.GONE);
                        }
                        else {
                            discountView.setVisibility(View.VISIBLE);
                             String numStr = discountData.getNum()
                                    + "件集采活动商品，比批发价优惠"
                                    + Utils.getRMBMoneyString(discountData.getNumprice())+"元";
                            discountView.setText( numStr);

                        }
                    }
                });
    }

    @Override
    public void getNextPage() {
        // Goes from 0 to 1 after a refresh, which is what startLoading checks.
        pageNo++;
        request(RequestBuilder.get()
                        .url("https://cloudstore.example/shopcart/listshopcat")
                        .addParameter("userId", AppUser.getUser().getId()),
                new RequestListener() {

                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        finishLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {

                        finishLoading();

                        if (result.isSuccess()) {
                            NewCartListData cartListData = result.convertDataToObject(NewCartListData.class);
                            List<NewCartListData.ShoplistBean> cartList = cartListData.getShoplist();

                            // Appends the server list; invalid entries are given an explicit false
                            // tick so isCommoditySelected and calculateTotal treat them as
                            // unticked.
                            carts.addAll(cartList);
                            for (NewCartListData.ShoplistBean cart : cartList) {
                                if (!cart.isValid()) {
                                    selectCommodity(cart, false);
                                }
                            }

                            // Only one page is loaded, so load-more is switched off after every
                            // success.
                            recyclerView.setCanLoadMore(false);

                            // Carts is cleared by refresh, so an empty result here means an empty
                            // cart; the discount banner is hidden too.
                            if (carts.isEmpty()) {
                                loadingEmpty();
                                discountView.setVisibility(View.GONE);
                            } else {
                                actionView.setVisibility(View.VISIBLE);
                                // The discount banner and totals are only refreshed when there are
                                // entries to show.
                                getDiscountData();
                                refreshSelection();
                            }
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    @Override
    public void startLoading() {
        // pageNo is 1 only for the first request after refresh, so only that request shows the
        // pull spinner.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Runs on both success and failure, so a failed load still lets the next refresh start.
        recyclerView.complete();
        isRefreshing = false;
    }

    /**
     * Deletes the entry on the server; the local list is not edited directly but reloaded through
     * refresh, together with the discount banner.
     */
    private void removeGoods(String id) {
        request(RequestBuilder.post()
                        .url("https://cloudstore.example/shopcart/del")
                        .addParameter("id", id)
                , new RequestListener() {

                    @Override
                    public void onStart() {
                        showLoadingDialog("");
                    }

                    @Override
                    public void onFail(Throwable error) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Response result) {

                        hideLoadingDialog();
                        if (result.isSuccess()) {
                            getDiscountData();
                            ToastUtil.show("移除成功");
                            refresh();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends the new count for one entry; the caller has already changed the local quantity. On an
     * unsuccessful response only a toast is shown and the local count stays as set.
     */
    private void updateCart(String id, int num) {
        request(RequestBuilder.post()
                        .url("https://cloudstore.example/shopcart/setnum")
                        .addParameter("id", id)
                        .addParameter("num", "" + num)
                , new RequestListener() {

                    @Override
                    public void onStart() {
                        showLoadingDialog("");
                    }

                    @Override
                    public void onFail(Throwable error) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Response result) {

                        hideLoadingDialog();
                        if (result.isSuccess()) {
                            // A quantity change can alter the bulk-purchase saving, so the banner
                            // is fetched again.
                            getDiscountData();
                            LogUtil.logInfo("hz", "更新成功");
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }
}
