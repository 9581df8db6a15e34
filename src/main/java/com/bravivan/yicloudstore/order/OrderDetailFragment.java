/*
 * Shows one order's details and lets the user act on it according to the order's status.
 * showDetail opens the screen with the order id in the arguments, onCreate reads that id and binds
 * the views, and every onResume fetches the order from the server into the order field and redraws
 * it through showOrderDetail. The status decides the icon, title, timeline lines, countdown notice
 * and which action buttons newManageButton builds, each button carrying an action id as its view
 * id. onClick dispatches on those ids: cancel, delete and receive ask for confirmation first, then
 * send a request whose success either reloads the order or, for delete, closes the screen.
 */
package com.bravivan.yicloudstore.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.API;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.money.PayInfo;
import com.bravivan.yicloudstore.order.adapter.OrderDetailGoodsAdapter;
import com.bravivan.yicloudstore.order.model.OrderDetail;
import com.bravivan.yicloudstore.pay.PayFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.InnerListView;

/**
 * One listener serves both the phone icon from the layout and the buttons built at runtime, told
 * apart by view id in onClick.
 */
public class OrderDetailFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Stores the id under the key "orderId", which onCreate reads back, and passes the screen
     * title to JumpUtil along with the fragment class name.
     */
    public static void showDetail(Context context, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        JumpUtil.jump(context, OrderDetailFragment.class.getName(), "订单详情", bundle);
    }

    /**
     * These values become the view ids of the runtime action buttons, and onClick switches on
     * them, so each must stay distinct from the others and from R.id.phone_contact.
     */
    private static final int action_id_pay = 0x1;
    private static final int action_id_send = 0x2;
    private static final int action_id_receive = 0x3;
    private static final int action_id_cancel = 0x5;
    private static final int action_id_delete = 0x6;
    private static final int action_id_cancel_payed = 0x8;
    private static final int action_id_update_logistics = 0x9;
    private static final int action_id_contact_sales = 0xa;
    private static final int action_id_show_express= 0x4;

    /**
     * Null until the first successful load, and replaced on each reload; onClick ignores every
     * click while it is null.
     */
    private OrderDetail order;
    /**
     * Taken from the arguments in onCreate and sent with the detail, cancel, delete and receive
     * requests.
     */
    private String orderId;

    private ImageView stateIcon;
    private TextView stateText;
    private TextView stateNotice;
    private TextView receiverInfo;
    private TextView receiverAddress;
    private TextView orderJicaiAmount;
    private TextView orderYujiAmount;
    private InnerListView goodsList;
    private TextView totalTextView;
    private LinearLayout sellerWordsLayout;
    private TextView sellerWordsView;
    private TextView datesTextView;
    private LinearLayout actionLayout;
    private TextView orderAmount;
    private TextView orderEarn;
    private ImageView actionPhone;
    private TextView orderLogisticsCompany;
    private TextView orderLogisticsCode;
    private LinearLayout expressLayout;

    /**
     * The content view must be set before findViews, which looks the views up in it. No data is
     * loaded here; onResume does that.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getArguments().getString("orderId");
        setContentView(R.layout.fragment_sale_order_detail);
        findViews();
    }

    /**
     * Only the phone icon gets a listener here, because the action buttons are created later by
     * newManageButton, which attaches the listener itself.
     */
    @Override protected void findViews() {
        stateIcon = findView(R.id.order_state_icon);
        stateText = findView(R.id.order_state_text);
        stateNotice = findView(R.id.order_state_notice);
        receiverInfo = findView(R.id.order_receiver_info);
        receiverAddress = findView(R.id.order_receiver_address);
        orderJicaiAmount = findView(R.id.order_jicai_amount);
        orderYujiAmount = findView(R.id.order_yuji_amount);
        goodsList = findView(R.id.order_goods_list);
        totalTextView = findView(R.id.order_goods_total);
        sellerWordsLayout = findView(R.id.seller_words_layout);
        sellerWordsView = findView(R.id.seller_words_view);
        datesTextView = findView(R.id.order_dates);
        actionLayout = findView(R.id.order_action);
        orderAmount = findView(R.id.order_goods_amount);
        orderEarn = findView(R.id.order_goods_earn);
        actionPhone = findView(R.id.phone_contact);
        actionPhone.setOnClickListener(this);
        orderLogisticsCompany = findView(R.id.order_logistics_company);
        orderLogisticsCode = findView(R.id.order_Logistics_code);
        expressLayout = findView(R.id.express_layout);
    }

    /**
     * Does nothing until an order has been loaded. Otherwise it rebuilds the whole screen from the
     * order field, including a new goods adapter and a new clickable dates text.
     */
    private void showOrderDetail() {
        if (order != null) {
            // showOrderDetail runs after every reload, and every resume triggers a reload.
            // Clearing first keeps the state buttons from piling up, and the countdown notice of
            // an earlier state from staying: only the states that set it show it.
            actionLayout.removeAllViews();
            stateNotice.setVisibility(View.GONE);

            // Every state appends its own time lines to this string, separated by <br><br>. The
            // copy label sits right after the order number, and its position is looked up later in
            // the plain text to attach the click span.
            String orderDates = "<font color='#333333'>订单编号:</font><font color='#888888'>" + order.getNumber() +
                    "</font><font color='#427CFF'>&nbsp;&nbsp;&nbsp;&nbsp;复制</font><br><br>";
            // Statuses 0, 1, 2, 3, -1 and -2 are shown as awaiting payment, awaiting shipment,
            // awaiting receipt, received, cancelled and refunded. Any other status leaves the
            // icon, title and express panel as the previous load left them, and shows only the
            // order number line.
            switch (order.getStatus()) {
                case 0:
                    stateIcon.setImageResource(R.mipmap.order_detail_daifukuan);
                    stateText.setText("待付款");
                    orderDates += "<font color='#333333'>下单时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getAddTime()) + "</font>";
                    actionLayout.addView(newManageButton("取消订单", R.drawable.selector_list_item_action_reverse, R.drawable.selector_list_item_action_text_reverse, action_id_cancel));
                    actionLayout.addView(newManageButton("去付款", R.drawable.selector_rec_round_solid_main_color, R.color.white, action_id_pay));
                    // The express panel is shown only when both the logistics company and the
                    // tracking code are non-empty. Each state repeats this check.
                    if (TextUtils.isEmpty(order.getLogisticscompany()) || TextUtils.isEmpty(order.getLogisticscode())) {
                        expressLayout.setVisibility(View.GONE);
                    } else {
                        expressLayout.setVisibility(View.VISIBLE);
                        orderLogisticsCompany.setText("物流公司:" + order.getLogisticscompany());
                        orderLogisticsCode.setText("物流单号:" + order.getLogisticscode());
                    }
                    // For an unpaid order the notice counts hours only. For example,
                    // getSurplusHour() of 12 gives "订单在12小时后将自动取消".
                    stateNotice.setVisibility(View.VISIBLE);
                    String orderCancel = "订单在" + order.getSurplusHour() + "小时后将自动取消";
                    stateNotice.setText(orderCancel);
                    break;

                case 1:
                    stateIcon.setImageResource(R.mipmap.order_detail_daifahuo);
                    stateText.setText("待发货");
                    expressLayout.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(order.getLogisticscompany()) || TextUtils.isEmpty(order.getLogisticscode())) {
                        expressLayout.setVisibility(View.GONE);
                    } else {
                        expressLayout.setVisibility(View.VISIBLE);
                        orderLogisticsCompany.setText("物流公司:" + order.getLogisticscompany());
                        orderLogisticsCode.setText("物流单号:" + order.getLogisticscode());
                    }
                    orderDates += "<font color='#333333'>下单时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getAddTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>付款时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getPayTime()) + "</font>";
                    break;

                case 2:
                    stateIcon.setImageResource(R.mipmap.order_detail_daishouhuo);
                    stateText.setText("待收货");
                    orderDates += "<font color='#333333'>下单时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getAddTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>付款时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getPayTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>发货时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getSendTime()) + "</font>";
                    actionLayout.addView(newManageButton("确认收货", R.drawable.selector_rec_round_solid_main_color, R.color.white, action_id_receive));
                    if (TextUtils.isEmpty(order.getLogisticscompany()) || TextUtils.isEmpty(order.getLogisticscode())) {
                        expressLayout.setVisibility(View.GONE);
                    } else {
                        expressLayout.setVisibility(View.VISIBLE);
                        orderLogisticsCompany.setText("物流公司:" + order.getLogisticscompany());
                        orderLogisticsCode.setText("物流单号:" + order.getLogisticscode());
                    }
                    stateNotice.setVisibility(View.VISIBLE);
                    // Worked cases: day 2 and hour 5 give "2天5小时"; day 2 and hour 0 give "2天"; day
                    // 0 and hour 5 give "5小时". When day is 0 or less, only hours are shown,
                    // whatever their value.
                    int day = order.getSurplusDay();
                    int hour = order.getSurplusHour();
                    String receiverStr;
                    if (day > 0) {
                        if (hour > 0) {
                            receiverStr = "订单在" + day + "天" + hour + "小时后自动确认收货";
                        } else {
                            receiverStr = "订单在" + day + "天后自动确认收货";
                        }
                    } else {
                        receiverStr = "订单在" + hour + "小时后自动确认收货";
                    }
                    stateNotice.setText(receiverStr);
                    break;

                case 3:
                    stateIcon.setImageResource(R.mipmap.order_detail_jiaoyichenggong);
                    stateText.setText("已确认收货");
                    orderDates += "<font color='#333333'>下单时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getAddTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>付款时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getPayTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>发货时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getSendTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>成交时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getDeliveryTime()) + "</font><br><br>";
                    if (TextUtils.isEmpty(order.getLogisticscompany()) || TextUtils.isEmpty(order.getLogisticscode())) {
                        expressLayout.setVisibility(View.GONE);
                    } else {
                        expressLayout.setVisibility(View.VISIBLE);
                        orderLogisticsCompany.setText("物流公司:" + order.getLogisticscompany());
                        orderLogisticsCode.setText("物流单号:" + order.getLogisticscode());
                    }
                    // Received, cancelled and refunded orders each offer only a delete button from
                    // the switch; the view-logistics button may still be added after it.
                    actionLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_solid_main_color, R.color.white, action_id_delete));
                    break;

                case -1:
                    stateIcon.setImageResource(R.mipmap.order_detail_yiquxiao);
                    stateText.setText("已取消");
                    orderDates += "<font color='#333333'>下单时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getAddTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>取消时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getCancelTime()) + "</font>";
                    if (TextUtils.isEmpty(order.getLogisticscompany()) || TextUtils.isEmpty(order.getLogisticscode())) {
                        expressLayout.setVisibility(View.GONE);
                    } else {
                        expressLayout.setVisibility(View.VISIBLE);
                        orderLogisticsCompany.setText("物流公司:" + order.getLogisticscompany());
                        orderLogisticsCode.setText("物流单号:" + order.getLogisticscode());
                    }
                    actionLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_solid_main_color, R.color.white, action_id_delete));
                    break;

                case -2:
                    stateIcon.setImageResource(R.mipmap.order_detail_yituikuan);
                    stateText.setText("已退款");
                    orderDates += "<font color='#333333'>下单时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getAddTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>付款时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getPayTime()) + "</font><br><br>";
                    orderDates += "<font color='#333333'>退款时间:</font><font color='#888888'>" + DateUtils.getTimeString(order.getReturnTime()) + "</font>";
                    if (TextUtils.isEmpty(order.getLogisticscompany()) || TextUtils.isEmpty(order.getLogisticscode())) {
                        expressLayout.setVisibility(View.GONE);
                    } else {
                        expressLayout.setVisibility(View.VISIBLE);
                        orderLogisticsCompany.setText("物流公司:" + order.getLogisticscompany());
                        orderLogisticsCode.setText("物流单号:" + order.getLogisticscode());
                    }
                    actionLayout.addView(newManageButton("删除订单", R.drawable.selector_rec_round_solid_main_color, R.color.white, action_id_delete));
                    // The phone icon is hidden only for refunded orders, and nothing here shows it
                    // again.
                    actionPhone.setVisibility(View.GONE);
                    break;
            }

            // The button is decided by the panel's visibility after the switch, so it is always
            // added last, after the state's own buttons.
            if (expressLayout.getVisibility() == View.VISIBLE) {
                actionLayout.addView(newManageButton("查看物流", R.drawable.selector_list_item_action_reverse, R.drawable.selector_list_item_action_text_reverse, action_id_show_express));
            }
            String customerName = "收货人:" + order.getCustomerName();
            String customerPhone = order.getPhone();
            // The name and the phone number share one line, separated by a run of spaces.
            String customerInfo = customerName + "        " + customerPhone;
            receiverInfo.setText(customerInfo);
            String address = "收货地址:" + order.getAddress();
            receiverAddress.setText(address);

            // A new adapter is installed on each reload. Its count and items read straight from
            // order.getCommoditys(), so the list follows whatever order was loaded last.
            goodsList.setAdapter(new OrderDetailGoodsAdapter(order) {
                @Override public Context getCustomContext() {
                    return getContext();
                }

                // The clicked position indexes the same commodity list, and its SPU id opens the
                // goods detail screen.
                @Override public void onItemClick(int position) {
                    //跳至商品详情
                    GoodsDetailFragment.showGoodsDetail(getContext(), order.getCommoditys().get(position).getSpuId());
                }

                @Override public int getCount() {
                    return order.getCommoditys().size();
                }

                @Override public Object getItem(int position) {
                    return order.getCommoditys().get(position);
                }
            });

            // For a collection order the shown amount is the total minus the collection discount;
            // for example, a total of 100 with a discount of 20 shows the money string for 80.
            String totalAmountStr;
            if (order.isIscollection()) {
                totalAmountStr = Utils.getRMBMoneyString(order.getTotalAmount() - order.getCollectionDiscount());
            } else {
                totalAmountStr = Utils.getRMBMoneyString(order.getTotalAmount());
            }
            orderAmount.setText(totalAmountStr);

            // The absolute value makes the sign of the stored discount irrelevant: 20 and -20 both
            // display as "-" followed by the money string for 20.
            String orderJicaiAmountStr = "-" + Utils.getRMBMoneyString(Math.abs(order.getCollectionDiscount()));
            orderJicaiAmount.setText(orderJicaiAmountStr);
            // Unlike orderAmount, this field always shows the undiscounted total.
            orderEarn.setText(Utils.getRMBMoneyString(order.getTotalAmount()));
            String orderYujiAmountStr = Utils.getRMBMoneyString(order.getProfit());
            orderYujiAmount.setText(orderYujiAmountStr);
            // Counts units, not lines: two commodities with quantities 2 and 3 give 5. A null
            // commodity list counts as 0 here.
            int total = 0;
            if (order.getCommoditys() != null) {
                for (OrderDetail.Commodity commodity : order.getCommoditys()) {
                    total += commodity.getNum();
                }
            }
            // The summary shows the item count and the undiscounted total on two lines.
            totalTextView.setText(Html.fromHtml("<font color='#333333'>共" + total + "件商品<br><font color='#ff892a'>合计:" + Utils.getRMBMoneyString(order.getTotalAmount()) + "</font>"));

            // The HTML is converted first so that indexOf works on the visible text, where the
            // font tags are gone and the copy label keeps its two characters.
            Spanned spanned = Html.fromHtml(orderDates);
            SpannableString ss = new SpannableString(spanned);
            int startPosition = spanned.toString().indexOf("复制");
            // The span covers exactly the two characters of the copy label, so only that label
            // responds to a tap.
            ss.setSpan(new ClickableSpan() {
                @Override public void onClick(View widget) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        // Copies the order number itself, not the visible text around it, and
                        // shows the success toast only when the clipboard service was obtained.
                        cm.setPrimaryClip(ClipData.newPlainText("text", order.getNumber()));
                        ToastUtil.show("复制成功");
                    }
                }

                // Draws the copy label underlined in the bg_url color.
                @Override public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.bg_url));
                    ds.setUnderlineText(true);
                }
            }, startPosition, startPosition + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            datesTextView.setText(ss);
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan,
            // and the copy label would do nothing.
            datesTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The remarks panel is only ever made visible here. An empty remark leaves it as the
            // layout or an earlier load left it.
            if (!TextUtils.isEmpty(order.getRemarks())) {
                sellerWordsLayout.setVisibility(View.VISIBLE);
                sellerWordsView.setText(order.getRemarks());
            }

        }
    }

    /**
     * Builds one action button as a TextView: 5dp margins on every side, full height of the action
     * row, centered 13dp text and a minimum width of 80dp. The given id is how onClick recognises
     * the action.
     */
    private TextView newManageButton(String text, @DrawableRes int backgroundResId, @ColorRes int textColorResId, int id) {
        int margin = ScreenUtil.dip2px(5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setMinWidth(ScreenUtil.dip2px(80));
        textView.setBackgroundResource(backgroundResId);
        // Loaded as a color state list, so the resource may be a selector that changes the text
        // color with the pressed state.
        textView.setTextColor(getResources().getColorStateList(textColorResId));
        textView.setId(id);
        textView.setText(text);
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * Reloading on each resume refreshes the order after returning from payment, logistics or
     * goods screens.
     */
    @Override public void onResume() {
        super.onResume();
        getOrderDetail();
    }

    /**
     * Sends a GET for the detail of orderId. A success response replaces order and redraws; a
     * server error shows its message; transport failures are ignored, leaving the screen as it
     * was.
     */
    private void getOrderDetail() {
        request(RequestBuilder.get()
                        .url(API.order.order_detail)
                        .addParameter("orderId", orderId),
                new RequestListener() {
                    @Override public void onStart() {

                    }

                    @Override public void onSuccess(Response result) {
                        if (result.isSuccess()) {
                            order = result.convertDataToObject(OrderDetail.class);
                            showOrderDetail();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }

                    @Override public void onFail(Throwable e) {

                    }
                });
    }

    /**
     * Nothing happens before an order has loaded, including a tap on the phone icon.
     */
    @Override public void onClick(View v) {
        if (order != null) {
            switch (v.getId()) {
                case action_id_pay:
                    // Pays the order's full total under its order number. The extra info array
                    // holds the order number and the total formatted with a trailing "元".
                    PayFragment.pay(this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER)
                            .setOrderNumber(order.getNumber())
                            .setAmount(order.getTotalAmount())//订单总额
                            .setDaifuInfo(new String[]{order.getNumber(), /*订单编号*/
                                    Utils.getMoneyString(order.getTotalAmount()) + "元"}/*订单总价*/));
                    break;
                case action_id_receive:
                    receiveOrder();
                    break;
                case action_id_cancel://取消未付款的订单
                    cancelOrder();
                    break;
                case action_id_delete://删除订单
                    deleteOrder();
                    break;
                case action_id_cancel_payed://取消已支付的订单
                    // This case is reached only through a view with id action_id_cancel_payed. It
                    // asks for confirmation and then sends the same cancel request as an unpaid
                    // cancel.
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("取消订单请先与买家沟通协调，取消订单后货款将自动退回卖家！确定取消该订单？", "不取消", "确定取消", 0);
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override public void clickPositiveButton() {
                        }

                        // As with the other dialogs here, the request is sent from
                        // clickNegativeButton; the positive callback does nothing.
                        @Override public void clickNegativeButton() {
                            cancelOrderRequest();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                    break;
                case action_id_show_express:
                    Bundle bundle = new Bundle();
                    bundle.putString("logistics", order.getLogisticscode());
                    // The logistics screen gets the tracking code and the first image of the first
                    // commodity. This needs at least one commodity with at least one image.
                    bundle.putString("image", order.getCommoditys().get(0).getImageList().get(0));
                    JumpUtil.jump(getContext(), OrderExpressFragment.class.getName(), "物流信息", bundle);
                    break;
                case action_id_contact_sales:
                    contact("400 000 0000");
                    break;
                // The phone icon and the contact-sales id both dial the same number through
                // contact.
                case R.id.phone_contact:
                    contact("400 000 0000");
                    break;
            }
        }
    }

    /**
     * Asks for confirmation; only the dialog's negative callback sends the cancel request.
     */
    private void cancelOrder() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认取消订单?", "取消", "确认", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override public void clickPositiveButton() {
            }

            @Override public void clickNegativeButton() {
                cancelOrderRequest();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Sends the cancel request with the id under the parameter name "id" and reloads on success,
     * so the screen then shows the cancelled state and its delete button.
     */
    private void cancelOrderRequest() {
        request(RequestBuilder.get()
                        .url(API.order.order_cancel)
                        .addParameter("id", orderId),
                new RequestListener() {
                    @Override public void onStart() {

                    }

                    @Override public void onSuccess(Response result) {
                        if (result.isSuccess()) {
                            ToastUtil.show("取消订单成功");
                            // The countdown is hidden at once; the reload hides it too.
                            stateNotice.setVisibility(View.GONE);
                            getOrderDetail();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }

                    @Override public void onFail(Throwable e) {

                    }
                });
    }

    /**
     * Asks for confirmation; only the dialog's negative callback sends the delete request.
     */
    private void deleteOrder() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认删除订单?", "取消", "确认", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override public void clickPositiveButton() {
            }

            @Override public void clickNegativeButton() {
                deleteOrderRequest();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Unlike the other actions, delete also sends the current user's id, taken from AppUser.
     */
    private void deleteOrderRequest() {
        request(RequestBuilder.get()
                        .url(API.order.order_delete)
                        .addParameter("id", orderId)
                        .addParameter("userId", AppUser.getUser().getId()),
                new RequestListener() {
                    @Override public void onStart() {

                    }

                    @Override public void onSuccess(Response result) {
                        if (result.isSuccess()) {
                            ToastUtil.show("删除订单成功");
                            // A deleted order has nothing left to show, so the hosting activity is
                            // closed instead of reloading.
                            getActivity().finish();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }

                    @Override public void onFail(Throwable e) {

                    }
                });
    }

    /**
     * Asks for confirmation; only the dialog's negative callback sends the receipt request.
     */
    private void receiveOrder() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认已收到购买的商品?", "取消", "确认", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override public void clickPositiveButton() {
            }

            @Override public void clickNegativeButton() {
                receiveOrderRequest();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Confirms receipt of orderId, then reloads so the received state, its timeline and its delete
     * button replace the countdown.
     */
    private void receiveOrderRequest() {
        request(RequestBuilder.get()
                        .url(API.order.order_received)
                        .addParameter("id", orderId),
                new RequestListener() {
                    @Override public void onStart() {

                    }

                    @Override public void onSuccess(Response result) {
                        if (result.isSuccess()) {
                            ToastUtil.show("确认收货成功");
                            // The auto-receipt countdown is hidden at once; the reload hides
                            // it too.
                            stateNotice.setVisibility(View.GONE);
                            getOrderDetail();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }

                    @Override public void onFail(Throwable e) {

                    }
                });
    }

    /**
     * An empty number only shows a toast; any other number is handed to Utils.call with the
     * current activity.
     */
    private void contact(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("联系电话为空");
        } else {
            Utils.call(getActivity(), phone);
        }
    }

}
