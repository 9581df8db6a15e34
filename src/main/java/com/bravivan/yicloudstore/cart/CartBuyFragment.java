/*
 * Confirm-order screen: shows the products of a Cart handed over as JSON in the arguments, the
 * user's shipping address and a remark box, then submits the order and passes the result to
 * PayFragment. onCreate reads the arguments, then findViews fills the totals and starts loading
 * the address list, and registerViews binds the product list and click handlers. mAddressModel is
 * shared by getAddressData, onActivityResult and the three submit methods, and it must be non-null
 * before any order is sent. cartType chooses among three submit paths that post to different
 * endpoints with different parameters.
 */
package com.bravivan.yicloudstore.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.AddressMangeFragment;
import com.bravivan.yicloudstore.address.model.UserAddressModel;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.cart.model.Cart;
import com.bravivan.yicloudstore.cart.model.GroupOrderData;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.money.PayInfo;
import com.bravivan.yicloudstore.order.model.OrderResult;
import com.bravivan.yicloudstore.pay.PayFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.ColorDivider;

import java.util.List;

public class CartBuyFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * The three values of cartType; onClick uses them to pick submitOrder, submitSingleOrder or
     * submitScanOrder.
     */
    public final static int CART_BY = 0;
    public final static int CART_BY_SINGLE = 1;
    public final static int CART_BY_SCAN = 2;
    /**
     * Read from the "cartType" argument. It is 0 (CART_BY) when the argument is absent, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private int cartType;

    private Cart cart;

    private ContainerActivity containerActivity;
    /**
     * Only set through cartByScan, and sent only by submitScanOrder.
     */
    private String ticket;
    private LinearLayout mLlAddressEmpty;
    private LinearLayout mLlAddressConsumer;
    private LinearLayout mLlAddress;
    private TextView mTvCartBuyPersonName;
    private TextView mTvCartBuyPhone;
    private TextView mTvAddressDetails;

    private RecyclerView recyclerView;
    private TextView mTvTotalMoney;
    private TextView mConfirmButton;
    private EditText additionEditText;
    private TextView additionCountTextView;

    /**
     * The address used for submission. Null means no address is chosen, and every submit method
     * then refuses with a toast.
     */
    private UserAddressModel mAddressModel;

    /**
     * Serializes the cart to JSON under "sonOrder", which initData parses back. The scan ticket is
     * stored with it, and the screen is opened through JumpUtil with the order-confirmation title.
     */
    public static void cartByScan(Context context, Cart cart, String ticket, int cartType) {
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);
        bundle.putString("sonOrder", JsonUtil.newGson().toJson(cart));
        bundle.putInt("cartType", cartType);
        JumpUtil.jump(context, CartBuyFragment.class.getName(), "确认订单", bundle);
    }

    /**
     * Same launch as cartByScan but without a ticket, so ticket stays null for these orders.
     */
    public static void cartBuy(Context context, Cart cart, int cartType) {
        Bundle bundle = new Bundle();
        bundle.putString("sonOrder", JsonUtil.newGson().toJson(cart));
        bundle.putInt("cartType", cartType);
        JumpUtil.jump(context, CartBuyFragment.class.getName(), "确认订单", bundle);
    }

    public CartBuyFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cart_buy);
        initData();
        initViews();
    }

    /**
     * Must run before initViews, because findViews and the adapter read cart.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("sonOrder")) {
                cart = JsonUtil.convert(bundle.getString("sonOrder"), Cart.class);
            }

            if (bundle.containsKey("ticket")) {
                ticket = bundle.getString("ticket");
            }
            cartType = bundle.getInt("cartType");
        }
        // Kept so a successful submit can close the hosting activity. Each submit checks it for
        // null first.
        containerActivity = getContainerActivity();
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        mLlAddressEmpty = findView(R.id.address_add);
        mLlAddressConsumer = findView(R.id.address_consumer);
        mTvTotalMoney = findView(R.id.shopping_cart_buy_total_money);
        mConfirmButton = findView(R.id.shopping_cart_buy_confirm);
        mTvCartBuyPersonName = findView(R.id.tv_cart_buy_person);
        mTvCartBuyPhone = findView(R.id.tv_cart_buy_phone);
        mTvAddressDetails = findView(R.id.address_consumer_address);
        mLlAddress = findView(R.id.ll_address);
        recyclerView = findView(R.id.item_cart_buy_store_list);
        additionEditText = findView(R.id.item_cart_buy_store_addition);
        additionCountTextView = findView(R.id.item_cart_buy_store_addition_count);
        TextView tvJcPrice = findView(R.id.tv_jc_price);
        TextView tvStoreNum = findView(R.id.tv_store_num);
        TextView tvStorePrice = findView(R.id.tv_store_price);
        // Adds up the item quantities for the summary. For example, items with num 2 and 3 give
        // "共5件商品 小计：". If any item has crub == 1, the bulk-purchase discount row is shown. Its
        // text comes from the cart-level getBetweencrubtotal, so it is the same no matter which
        // item triggered it.
        List<Cart.Commodity> commodities = cart.getItems();
        int num = commodities.size();
        int totalNum = 0;
        for (int j = 0; j < num; j++) {
            Cart.Commodity item = commodities.get(j);
            int crub = item.getCrub();
            if (1 == crub) {
                tvJcPrice.setVisibility(View.VISIBLE);
                String jcPriceStr = " 集采优惠：" + Utils.getRMBMoneyString(cart.getBetweencrubtotal());
                tvJcPrice.setText(jcPriceStr);
            }
            totalNum += item.getNum();
        }
        String totalNumStr = "共" + totalNum + "件商品 小计：";
        tvStoreNum.setText(totalNumStr);
        tvStorePrice.setText(Utils.getRMBMoneyString(cart.getTotalPrice()));
        // The same cart total goes into the bottom bar. The submit methods check that this text is
        // non-empty as their first validation.
        mTvTotalMoney.setText(Utils.getRMBMoneyString(cart.getTotalPrice()));
        getAddressData();
    }

    @Override
    protected void registerViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ColorDivider(0xFFEDEDED, 1));
        // The adapter reads cart.getItems() on every bind and count, so it always reflects the
        // cart parsed in initData.
        recyclerView.setAdapter(new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final Cart.Commodity item = cart.getItems().get(position);

                final ImageView imageView = holder.getImageView(R.id.item_cart_buy_product_image);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(item.getImageList().get(0)), imageView);
                holder.getTextView(R.id.item_cart_buy_product_name).setText(item.getCommodityName());
                TextView tvProductPrice = holder.getTextView(R.id.item_cart_buy_product_price);
                // Scan orders show getNewtradeprice, and the other types show getPrice.
                if (cartType == CART_BY_SCAN) {
                    tvProductPrice.setText(Utils.getRMBMoneyString(item.getNewtradeprice()));
                } else {
                    tvProductPrice.setText(Utils.getRMBMoneyString(item.getPrice()));
                }
                String numStr = " x " + item.getNum();
                holder.getTextView(R.id.item_cart_buy_product_count).setText(numStr);
                LinearLayout jcLayout = holder.getView(R.id.item_cart_buy_jc_layout);

                int crub = item.getCrub();
                // Only bulk-purchase items get the promo row and a click that opens the goods
                // detail for item.getId().
                if (1 == crub) {
                    jcLayout.setVisibility(View.VISIBLE);
                    String jcPriceStr = "APP商城集采专享，最多优惠" + item.getNewcrubprice() + "元";
                    holder.getTextView(R.id.item_cart_buy_jc_price).setText(jcPriceStr);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GoodsDetailFragment.showGoodsDetail(getContext(), item.getId());
                        }
                    });
                } else {
                    jcLayout.setVisibility(View.GONE);
                    // Holders are recycled, so the listener and visibility set for a bulk-purchase
                    // row must be cleared here. Otherwise a plain row could keep them.
                    holder.itemView.setOnClickListener(null);
                }
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.list_item_cart_buy_product;
            }

            @Override
            public int getItemCount() {
                return cart.getItems().size();
            }
        });

        mConfirmButton.setOnClickListener(this);
        mLlAddress.setOnClickListener(this);
        additionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the count left out of 50. For example, 12 characters typed shows "38". The
                // trimmed text is sent as "remarks" on submit.
                String lengthStr = "" + (50 - additionEditText.length());
                additionCountTextView.setText(lengthStr);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A confirm tap with a cartType other than the three constants does nothing.
        switch (view.getId()) {
            case R.id.shopping_cart_buy_confirm:
                if (cartType == CART_BY) {
                    submitOrder();
                } else if (cartType == CART_BY_SINGLE) {
                    submitSingleOrder();
                } else if (cartType == CART_BY_SCAN) {
                    submitScanOrder();
                }
                break;
            case R.id.ll_address:
                // Opens address selection with this fragment as the target. The chosen address
                // comes back through onActivityResult.
                AddressMangeFragment.selectAddress(this);
                break;
            default:
                break;
        }
    }

    /**
     * Scan orders send the cart total, the address fields, the ticket and the remarks. Unlike the
     * other two paths, they send no userId, postcode or item identifiers.
     */
    private void submitScanOrder() {
        String strTotal = mTvTotalMoney.getText().toString();
        if (TextUtils.isEmpty(strTotal)) {
            ToastUtil.show("订单总价不能为空");
        } else if (mAddressModel == null) {
            ToastUtil.show("收货地址不能为空");
        } else {
            RequestBuilder requestBuilder =
                    RequestBuilder.post()
                            .addParameter("totalAmount", "" + cart.getTotalPrice())
                            .addParameter("customerName", mAddressModel.getUserName())
                            .addParameter("phone", mAddressModel.getPhone())
                            .addParameter("address", mAddressModel.getUserRegion())
                            .addParameter("detailaddress", mAddressModel.getDetailAddress())
                            .addParameter("ticket", ticket)
                            .addParameter("remarks", additionEditText.getText().toString().trim());
            requestBuilder.url("https://shop.example/order/addDifferentforother");
            // showLoading in onStart is matched by hideLoading in both onFail and onSuccess. A
            // failure only hides the indicator and leaves the screen as it is.
            request(requestBuilder, new RequestListener() {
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
                        ToastUtil.show("订单提交成功");
                        // The server returns a list of order numbers in orderInfo. They are joined
                        // with commas, and the last character is then cut off to drop the trailing
                        // comma. For example, ["A1","B2"] becomes "A1,B2," and then "A1,B2".
                        GroupOrderData groupOrderData = result.convertDataToObject(GroupOrderData.class);
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String str : groupOrderData.getOrderInfo()) {
                            str = str + ",";
                            stringBuilder.append(str);
                        }
                        String orderStr = stringBuilder.toString();
                        orderStr = orderStr.substring(0, orderStr.length() - 1);
                        OrderResult orderResult = new OrderResult(orderStr, cart.getTotalPrice());
                        PayInfo payInfo = PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                                .setOrderNumber(orderResult.getOrderNumber())
                                .setAmount(orderResult.getTotalAmount());
                        // The scan and multi-item cart paths set isGroup to 1 on the payment. The
                        // single-item path leaves it unset.
                        payInfo.setIsGroup(1);
                        // Payment is started before the host activity is finished, so the pay
                        // screen is launched from this fragment's context first.
                        PayFragment.pay(CartBuyFragment.this, payInfo);
                        if (containerActivity != null)
                            containerActivity.finish();
                    } else {
                        ToastUtil.show(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Single-item purchase: only the first cart item is sent, as spid with its num, alongside the
     * user id, the total and the full address including postcode.
     */
    private void submitSingleOrder() {
        String strTotal = mTvTotalMoney.getText().toString();
        if (TextUtils.isEmpty(strTotal)) {
            ToastUtil.show("订单总价不能为空");
        } else if (mAddressModel == null) {
            ToastUtil.show("收货地址不能为空");
        } else {
            RequestBuilder requestBuilder =
                    RequestBuilder.post()
                            .addParameter("userId", AppUser.getUser().getId())
                            .addParameter("totalAmount", "" + cart.getTotalPrice())
                            .addParameter("customerName", mAddressModel.getUserName())
                            .addParameter("phone", mAddressModel.getPhone())
                            .addParameter("address", mAddressModel.getUserRegion())
                            .addParameter("detailaddress", mAddressModel.getDetailAddress())
                            .addParameter("postcode", mAddressModel.getPostcode())
                            .addParameter("spid", cart.getItems().get(0).getId())
                            .addParameter("num", "" + cart.getItems().get(0).getNum())
                            .addParameter("remarks", additionEditText.getText().toString().trim());
            requestBuilder.url("https://shop.example/order/addDifferentSingle");
            request(requestBuilder, new RequestListener() {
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
                        ToastUtil.show("订单提交成功");
                        // Here the response data is read as one plain string and used directly as
                        // the order number, unlike the list returned to the other two paths.
                        OrderResult orderResult = new OrderResult(result.getData().getAsString(), cart.getTotalPrice());
                        PayInfo payInfo = PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                                .setOrderNumber(orderResult.getOrderNumber())
                                .setAmount(orderResult.getTotalAmount());
                        PayFragment.pay(CartBuyFragment.this, payInfo);
                        if (containerActivity != null)
                            containerActivity.finish();
                    } else {
                        ToastUtil.show(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Full cart checkout: the cart rows are sent as a comma-joined id list under "shopcart",
     * alongside the user id, the total and the address.
     */
    private void submitOrder() {
        String strTotal = mTvTotalMoney.getText().toString();
        if (TextUtils.isEmpty(strTotal)) {
            ToastUtil.show("订单总价不能为空");
        } else if (mAddressModel == null) {
            ToastUtil.show("收货地址不能为空");
        } else {
            RequestBuilder requestBuilder =
                    RequestBuilder.post()
                            .addParameter("userId", AppUser.getUser().getId())
                            .addParameter("totalAmount", "" + cart.getTotalPrice())
                            .addParameter("customerName", mAddressModel.getUserName())
                            .addParameter("phone", mAddressModel.getPhone())
                            .addParameter("address", mAddressModel.getUserRegion())
                            .addParameter("detailaddress", mAddressModel.getDetailAddress())
                            .addParameter("postcode", mAddressModel.getPostcode())
                            .addParameter("shopcart", getCartId())
                            .addParameter("remarks", additionEditText.getText().toString().trim());
            requestBuilder.url("https://shop.example/order/addDifferentOrder");
            request(requestBuilder, new RequestListener() {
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
                        ToastUtil.show("订单提交成功");
                        // The returned order numbers are joined the same way as in
                        // submitScanOrder, giving one comma-separated order number for
                        // PayFragment.
                        GroupOrderData groupOrderData = result.convertDataToObject(GroupOrderData.class);
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String str : groupOrderData.getOrderInfo()) {
                            str = str + ",";
                            stringBuilder.append(str);
                        }
                        String orderStr = stringBuilder.toString();
                        orderStr = orderStr.substring(0, orderStr.length() - 1);
                        OrderResult orderResult = new OrderResult(orderStr, cart.getTotalPrice());
                        PayInfo payInfo = PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                                .setOrderNumber(orderResult.getOrderNumber())
                                .setAmount(orderResult.getTotalAmount());
                        payInfo.setIsGroup(1);
                        PayFragment.pay(CartBuyFragment.this, payInfo);
                        if (containerActivity != null)
                            containerActivity.finish();
                    } else {
                        ToastUtil.show(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Joins every item's cart id with commas and adds no trailing comma. For example, ids 7, 9 and
     * 12 give "7,9,12", and an empty item list gives "".
     */
    private String getCartId() {
        String cartId = "";
        for (int i = 0; i < cart.getItems().size(); i++) {
            if (i == cart.getItems().size() - 1) {
                cartId = cartId + cart.getItems().get(i).getCartId();
            } else {
                cartId = cartId + cart.getItems().get(i).getCartId() + ",";
            }

        }
        return cartId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 18/19 carries a selected address. Its "address" extra is JSON parsed into
        // mAddressModel and shown at once. Any other result reloads the list from the server, so
        // an address deleted or edited on the selection screen is picked up again.
        if (requestCode == 18 && resultCode == 19) {
            mAddressModel = JsonUtil.convert(data.getStringExtra("address"), UserAddressModel.class);
            updateAddress(mAddressModel);
        } else {
            getAddressData();
        }
    }

    private void getAddressData() {
        // No loading indicator is shown, and a failed request changes nothing. The address views
        // and mAddressModel then keep whatever state they had.
        request(RequestBuilder.get().url("https://shop.example/userAddress/getall"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                // The first address with isIsDefault set is shown and the loop stops. A null or
                // empty list, or one without a default, clears mAddressModel, so submitting is
                // refused until an address is chosen.
                List<UserAddressModel> userAddressModelList = result.convertDataToList(UserAddressModel.class);
                if (userAddressModelList == null || userAddressModelList.isEmpty()) {
                    mAddressModel = null;
                    mLlAddressConsumer.setVisibility(View.GONE);
                    mLlAddressEmpty.setVisibility(View.VISIBLE);
                } else {
                    int addressCount = userAddressModelList.size();
                    for (int i = 0; i < addressCount; i++) {
                        mAddressModel = userAddressModelList.get(i);
                        if (mAddressModel.isIsDefault()) {
                            updateAddress(mAddressModel);
                            return;
                        } else {
                            // Each non-default address met before the default makes the
                            // empty-address prompt visible. If a default is found later,
                            // updateAddress hides it again.
                            mLlAddressEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    mAddressModel = null;
                    mLlAddressConsumer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Switches from the empty-address prompt to the filled address block. The region and the
     * detail address are joined with no separator between them.
     */
    private void updateAddress(UserAddressModel userAddressModel) {
        mLlAddressConsumer.setVisibility(View.VISIBLE);
        mLlAddressEmpty.setVisibility(View.GONE);

        String userName = "收货人: " + userAddressModel.getUserName();
        mTvCartBuyPersonName.setText(userName);
        mTvCartBuyPhone.setText(userAddressModel.getPhone());

        String detailAddress = "收货地址: " + userAddressModel.getUserRegion() + userAddressModel.getDetailAddress();
        mTvAddressDetails.setText(detailAddress);
    }
}
