/*
 * Exercises the store's order screens against the test backend: status tabs and their row actions,
 * the paged wholesale list, reloading on return, payment from the detail, refusal of a stale
 * action, search history and shipment tracking. Rows are read without relying on the list's
 * laid-out children. row builds and binds a fresh holder for a position, numbers takes each row's
 * first text as the order number, and clickText finds a label anywhere in a view tree. Tab lists
 * are picked by the orderState argument of their CommonOrderFragment. Screens kept as controllers
 * can be paused and resumed to reproduce leaving and returning.
 */
package com.bravivan.yicloudstore.order;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.StorageKeys;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.pay.PayFragment;
import com.bravivan.yicloudstore.order.model.OrderResult;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.user.AppUser;

import org.junit.Test;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The orders: list by status, detail, search, shipment tracking, order placed. */
public class OrdersTest extends AppTestCase {

    /**
     * Marks the store's device as activated before logging in, as WalletCase.login does, and
     * returns the home that the login starts.
     */
    private Activity loginHome() {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        return startNext();
    }

    /** A purchase of one 夹心曲奇 (¥10.00) placed by the logged-in store, as the checkout sends it; its number. */
    private String placeOrder() throws IOException {
        // Posts one unit of item 302, with the store's token, to the backend's single-order
        // endpoint. The body is read once as a string and parsed into Response, and its data is
        // returned as the order number.
        okhttp3.Response answer = new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/order/addDifferentSingle")
                .header("token", AppUser.getToken()).post(new FormBody.Builder().add("spid", "302").add("num", "1")
                        .add("customerName", "张晓峰").add("phone", "13800000001").add("detailaddress", "科技园南路88号").build()).build()).execute();
        return JsonUtil.convert(answer.body().string(), Response.class).getData().getAsString();
    }

    /** The screen the intent opens, kept to be paused and resumed as leaving it and coming back do. */
    private static ActivityController<ContainerActivity> screen(Intent intent) {
        // setup runs the activity up to the resumed state. Returning the controller rather than
        // the activity lets tests call pause then resume to reproduce leaving the screen and
        // coming back.
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        settle();
        return screen;
    }

    private static Activity detail(String orderId) {
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        Activity detail = open(OrderDetailFragment.class, "订单详情", args);
        // Waits through waitForText on the state view before returning, so callers read the state
        // only after that wait.
        waitForText(detail, R.id.order_state_text);
        return detail;
    }

    private static void waitForState(final Activity detail, final String state) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the state text equals state exactly, for changes that arrive after a
                // confirm or a reload.
                return text(detail, R.id.order_state_text).equals(state);
            }
        });
    }

    private static RecyclerView recycler(Activity a) {
        return ((RefreshableRecyclerView) a.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
    }

    /**
     * Each tab page is a CommonOrderFragment carrying an orderState argument. The tests pair tab 0
     * with -3, tab 1 with 0, tab 3 with 2 and tab 4 with 3. If no page with that state is in the
     * fragment manager, the test fails with the state in the message.
     */
    private static RecyclerView list(Activity a, int state) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonOrderFragment && f.getArguments().getInt("orderState") == state) {
                return ((RefreshableRecyclerView) f.getView().findViewById(R.id.rv_sales_order)).getRecyclerView();
            }
        }
        throw new AssertionError("no page " + state);
    }

    /** The order numbers of the list's rows, once the list holds n rows. */
    private static List<String> numbers(final RecyclerView rv, final int n) {
        // Waits until the list holds n rows, so with n of 0 the result is empty. Each number is
        // the row's first text with its 订单编号: label removed; for example 订单编号:YD0006 gives YD0006.
        waitForRows(rv, n);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(texts(row(rv, i)).get(0).replace("订单编号:", ""));
        }
        return out;
    }

    /** The row at i, bound and laid out as the list would show it. */
    private static View row(RecyclerView rv, int i) {
        RecyclerView.Adapter ad = rv.getAdapter();
        // A new holder is created and bound for position i, so a row can be read even where the
        // list has not laid that position out, as after scrolling. The view returned is not one of
        // the list's children.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
        ad.bindViewHolder(h, i);
        // Width is fixed at 480 pixels. The height spec 0 means UNSPECIFIED with size 0, so the
        // row takes its own natural height and is then laid out at that size.
        h.itemView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        h.itemView.layout(0, 0, 480, h.itemView.getMeasuredHeight());
        return h.itemView;
    }

    private static void clickText(View root, String label) {
        View v = find(root, label);
        if (v == null) {
            // The failure message lists the texts found under root, showing which labels the row
            // did offer.
            fail("no " + label + " in " + texts(root));
        }
        v.performClick();
        settle();
    }

    /**
     * Searches depth-first, checking the view itself before its children, and the first match in
     * child order wins. Only a TextView whose whole text equals label counts; the loop ends at
     * once for a view that is not a ViewGroup.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Tabs are the tab bar's children by position, so i follows the bar's order; settle lets the
     * switched page load before it is read.
     */
    private static void tab(Activity a, int i) {
        ((ViewGroup) a.findViewById(R.id.rv_sales_order_tab)).getChildAt(i).performClick();
        settle();
    }

    @Test
    public void myOrdersByStatus() {
        click(loginHome(), R.id.main_go_order_view);
        Activity orders = startNext();
        // The all tab, state -3, starts with eight orders. Its first row is the unpaid YD0006,
        // which carries three action labels.
        assertEquals("[YD0006, YD0005, YD0004, YD0003, YD0007, YD0002, YD0001, YD0008]", numbers(list(orders, -3), 8).toString());
        assertEquals("[订单编号:YD0006, 零售, 待付款, 洁家 湿巾 80片×5包, ¥29.90, x1, 共1件商品 合计：, ¥29.90, 找人代付, 取消订单, 去付款]",
                texts(row(list(orders, -3), 0)).toString());

        tab(orders, 1);
        RecyclerView unpaid = list(orders, 0);
        assertEquals("[YD0006]", numbers(unpaid, 1).toString());
        // No WeChat package is installed in this test, so the pay-by-someone action only toasts.
        // paidOrderDropsItsCountdown installs one.
        clickText(row(unpaid, 0), "找人代付");
        assertEquals("未安装微信", lastToast());
        clickText(row(unpaid, 0), "去付款");
        Activity pay = startNext();
        assertTrue(shown(pay) instanceof PayFragment);
        assertTrue(texts(pay.findViewById(R.id.container_fragment)).containsAll(Arrays.asList("YD0006", "¥29.90")));

        // confirm returns the dialog's message, and the success toast follows it. The unpaid tab
        // then empties, while the all tab keeps the order at the top as cancelled with a delete
        // action. Deleting it takes the all list from 8 orders to 7.
        clickText(row(unpaid, 0), "取消订单");
        assertEquals("确定取消该订单？", confirm(orders));
        waitForToast("取消订单成功");
        assertEquals(0, numbers(unpaid, 0).size());

        tab(orders, 0);
        numbers(list(orders, -3), 8);
        assertEquals("已取消", texts(row(list(orders, -3), 0)).get(2));
        clickText(row(list(orders, -3), 0), "删除订单");
        assertEquals("确认删除订单?", confirm(orders));
        waitForToast("删除订单成功");
        assertEquals(7, numbers(list(orders, -3), 7).size());

        // Confirming receipt of YD0004 on tab 3 (state 2) empties that tab. Tab 4 (state 3) then
        // lists five orders, starting with YD0004.
        tab(orders, 3);
        RecyclerView unreceived = list(orders, 2);
        assertEquals("[YD0004]", numbers(unreceived, 1).toString());
        clickText(row(unreceived, 0), "确认收货");
        assertEquals("确认已收到购买的商品？", confirm(orders));
        waitForToast("确认收货成功");
        assertEquals(0, numbers(unreceived, 0).size());
        tab(orders, 4);
        assertEquals("[YD0004, YD0003, YD0002, YD0001, YD0008]", numbers(list(orders, 3), 5).toString());
    }

    @Test
    public void wholesaleOrdersPageInPurchaseMall() throws IOException {
        Activity home = loginHome();
        // With these seven placed, the list holds 11 orders. The first page shows 10, and
        // scrolling to position 9 brings in the 11th, so positions 7 to 10 can then be read.
        for (int i = 0; i < 7; i++) {   // seven more purchases: 11 wholesale orders
            placeOrder();
        }
        click(home, R.id.go_order_btn);
        Activity mall = startNext();
        RecyclerView all = list(mall, -3);
        assertEquals(10, numbers(all, 10).size());
        assertEquals("批发", texts(row(all, 0)).get(1));
        // The purchase-mall screen keeps its order navigation layout hidden.
        assertEquals(View.GONE, mall.findViewById(R.id.order_navigation_layout).getVisibility());
        all.scrollToPosition(9);
        settle();
        assertEquals("[PF0003, PF0004, PF0002, PF0001]", numbers(all, 11).subList(7, 11).toString());
    }

    @Test
    public void listsReloadingOnReturnCanBeScrolled() {
        click(loginHome(), R.id.main_go_order_view);
        // The orders screen is rebuilt from the intent the home started, this time as a
        // controller, so it can be paused and resumed.
        ActivityController<ContainerActivity> orders = screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView all = list(orders.get(), -3);
        numbers(all, 8);
        // Pausing and resuming reproduces a return to the screen. After a 600-pixel scroll the
        // list must still hold all eight rows.
        orders.pause().resume();
        all.scrollBy(0, 600);
        assertEquals(8, numbers(all, 8).size());

        Bundle args = new Bundle();
        // An empty keyword lists all eight orders, and the same pause, resume and scroll check is
        // run on the search screen.
        args.putString("keyWords", "");
        ActivityController<ContainerActivity> search = screen(new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("fragmentName", OrderSearchFragment.class.getName()).putExtra("fragmentArgs", args));
        numbers(recycler(search.get()), 8);
        search.pause().resume();
        recycler(search.get()).scrollBy(0, 600);
        assertEquals(8, numbers(recycler(search.get()), 8).size());
    }

    @Test
    public void paidOrderDropsItsCountdown() {
        loginHome();
        Bundle args = new Bundle();
        args.putString("orderId", "60006");
        ActivityController<ContainerActivity> detail = screen(new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("fragmentName", OrderDetailFragment.class.getName()).putExtra("fragmentArgs", args));
        waitForText(detail.get(), R.id.order_state_text);
        // Order 60006 is unpaid and shows a countdown notice before it is paid.
        assertEquals("订单在23小时后将自动取消", text(detail.get(), R.id.order_state_notice));
        backend.setPaid(true);
        clickText(detail.get().findViewById(R.id.order_action), "去付款");
        Activity pay = startNext();
        // A package named com.tencent.mm is registered with the shadow package manager, so the pay
        // screen finds WeChat installed when the pay button is clicked.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        click(pay, R.id.pay_confirm);
        // The external payment's result is delivered straight to the pay fragment with request
        // code 544 and RESULT_OK, after which the pay screen must finish.
        shown(pay).onActivityResult(544, Activity.RESULT_OK, null);   // back from WeChat
        waitForFinish(pay);
        // The detail reloads on resume, so after payment its state becomes 待发货 and the countdown
        // notice is hidden.
        detail.pause().resume();
        waitForState(detail.get(), "待发货");
        assertEquals(View.GONE, detail.get().findViewById(R.id.order_state_notice).getVisibility());
    }

    @Test
    public void orderDetailWithActions() {
        click(loginHome(), R.id.main_go_order_view);
        Activity orders = startNext();
        numbers(list(orders, -3), 8);
        // Row 2 of the all list is YD0004, the order that myOrdersByStatus finds awaiting receipt.
        row(list(orders, -3), 2).performClick();
        Activity detail = startNext();
        waitForText(detail, R.id.order_state_text);
        assertEquals("待收货", text(detail, R.id.order_state_text));
        assertEquals("订单在5天后自动确认收货", text(detail, R.id.order_state_notice));
        assertEquals("收货人:王女士        13912340004", text(detail, R.id.order_receiver_info));
        assertEquals("收货地址:广东省 深圳市 南山区 粤海街道 科苑路15号", text(detail, R.id.order_receiver_address));
        assertEquals("物流单号:SF1000000001", text(detail, R.id.order_Logistics_code));
        assertEquals("[清泉 苏打水 350ml×15瓶]", texts(detail.findViewById(R.id.order_goods_list)).subList(0, 1).toString());
        assertEquals("共1件商品\n合计:¥45.00", text(detail, R.id.order_goods_total));
        assertEquals("¥45.00", text(detail, R.id.order_goods_amount));
        assertEquals("[确认收货, 查看物流]", texts(detail.findViewById(R.id.order_action)).toString());

        // After confirming receipt, the state changes in place on the same screen and the notice
        // hides. Deleting then finishes the detail before its success toast is checked.
        clickText(detail.findViewById(R.id.order_action), "确认收货");
        assertEquals("确认已收到购买的商品?", confirm(detail));
        waitForToast("确认收货成功");
        waitForState(detail, "已确认收货");
        assertEquals(View.GONE, detail.findViewById(R.id.order_state_notice).getVisibility());
        clickText(detail.findViewById(R.id.order_action), "删除订单");
        assertEquals("确认删除订单?", confirm(detail));
        waitForFinish(detail);
        assertEquals("删除订单成功", lastToast());
    }

    @Test
    public void staleDetailActionIsRefused() {
        loginHome();
        // Two detail screens are opened on the same unpaid order. The second cancels it, while the
        // first keeps showing 待付款.
        Activity first = detail("60006");
        Activity second = detail("60006");
        assertEquals("订单在23小时后将自动取消", text(second, R.id.order_state_notice));
        clickText(second.findViewById(R.id.order_action), "去付款");
        assertTrue(texts(startNext().findViewById(R.id.container_fragment)).containsAll(Arrays.asList("YD0006", "¥29.90")));
        clickText(second.findViewById(R.id.order_action), "取消订单");
        assertEquals("确认取消订单?", confirm(second));
        waitForToast("取消订单成功");
        waitForState(second, "已取消");
        assertEquals(View.GONE, second.findViewById(R.id.order_state_notice).getVisibility());

        // The first screen still offers cancel, but the backend refuses it with a toast. The
        // screen keeps its old state, since nothing reloads it.
        clickText(first.findViewById(R.id.order_action), "取消订单");
        confirm(first);
        waitForToast("订单当前状态不能取消");
        assertEquals("待付款", text(first, R.id.order_state_text));
    }

    @Test
    public void searchOrdersKeepsAndClearsHistory() {
        click(loginHome(), R.id.main_go_order_view);
        click(startNext(), R.id.search_btn);
        Activity history = startNext();
        // With nothing stored, the history block is hidden. Searching from the keyboard's search
        // action stores the keyword under suffix 0, finishes the history screen and opens the
        // results.
        assertEquals(View.GONE, history.findViewById(R.id.history_layout).getVisibility());
        type(history, R.id.etv_search, "曲奇");
        ((EditText) history.findViewById(R.id.etv_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(history.isFinishing());
        assertEquals("曲奇", SharedPreferenceUtil.getStringContent(history, StorageKeys.ORDER_SEARCH_HISTORY + 0, ""));

        Activity search = startNext();
        assertEquals("曲奇", text(search, R.id.sales_search_input));
        assertEquals("[YD0005]", numbers(recycler(search), 1).toString());
        // Tapping the results' search bar finishes them and reopens the history screen, which now
        // shows the stored keyword as a tag.
        click(search, R.id.sales_title_search_bar);
        assertTrue(search.isFinishing());
        history = startNext();
        assertEquals("[曲奇]", texts(history.findViewById(R.id.history_tag_view)).toString());
        // Clearing after the confirm hides the history block and empties the stored value.
        click(history, R.id.iv_del_btn);
        assertEquals("确定清除搜索记录？", confirm(history));
        assertEquals(View.GONE, history.findViewById(R.id.history_layout).getVisibility());
        assertEquals("", SharedPreferenceUtil.getStringContent(history, StorageKeys.ORDER_SEARCH_HISTORY + 0, ""));
    }

    @Test
    public void searchHistoryKeepsTenDistinctNewestFirst() {
        loginHome();
        // Ten keywords are stored under suffix 1, the key that a history screen opened with
        // isWholesale 1 reads and writes. A keyword reused or newly added goes to the front with
        // no duplicate, and the list stays at ten entries.
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), StorageKeys.ORDER_SEARCH_HISTORY + 1, "k0,k1,k2,k3,k4,k5,k6,k7,k8,k9");
        Bundle args = new Bundle();
        args.putInt("isWholesale", 1);
        Activity history = open(OrderHistoryFragment.class, "", args);
        // Tapping k5 moves it to the front, turning k0…k9 into k5,k0…k4,k6…k9, and opens the
        // search with k5.
        clickText(history.findViewById(R.id.history_tag_view), "k5");
        assertEquals("k5,k0,k1,k2,k3,k4,k6,k7,k8,k9", SharedPreferenceUtil.getStringContent(history, StorageKeys.ORDER_SEARCH_HISTORY + 1, ""));
        assertEquals("k5", text(startNext(), R.id.sales_search_input));

        history = open(OrderHistoryFragment.class, "", args);
        type(history, R.id.etv_search, "PF");
        ((EditText) history.findViewById(R.id.etv_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Adding PF in front pushes the list to eleven entries, so the last one, k9, is dropped to
        // keep ten.
        assertEquals("PF,k5,k0,k1,k2,k3,k4,k6,k7,k8", SharedPreferenceUtil.getStringContent(history, StorageKeys.ORDER_SEARCH_HISTORY + 1, ""));
        assertEquals("[PF0003, PF0004, PF0002, PF0001]", numbers(recycler(startNext()), 4).toString());

        history = open(OrderHistoryFragment.class, "", args);
        // A search of two spaces stores nothing, since the list still starts with PF, and it opens
        // the results with an empty input.
        type(history, R.id.etv_search, "  ");
        ((EditText) history.findViewById(R.id.etv_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(SharedPreferenceUtil.getStringContent(history, StorageKeys.ORDER_SEARCH_HISTORY + 1, "").startsWith("PF,"));
        assertEquals("", text(startNext(), R.id.sales_search_input));
    }

    @Test
    public void trackShipment() {
        loginHome();
        // Order 60004 has shipped. Its tracking list holds four rows, the first a header with four
        // texts.
        Activity detail = detail("60004");
        clickText(detail.findViewById(R.id.order_action), "查看物流");
        Activity express = startNext();
        RecyclerView steps = recycler(express);
        assertEquals(4, numbers(steps, 4).size());
        assertEquals("[派件中, 顺丰, SF1000000001, 95338]", texts(row(steps, 0)).toString());
        assertEquals("派送中，请保持电话畅通", texts(row(steps, 1)).get(0));
        assertEquals("顺丰速运 已揽收", texts(row(steps, 3)).get(0));

        // The tracking screen is finished before returning to the detail. After receipt is
        // confirmed, the trace has five rows, and both the header and the first step report the
        // parcel as signed for.
        express.finish();
        clickText(detail.findViewById(R.id.order_action), "确认收货");
        confirm(detail);
        waitForState(detail, "已确认收货");
        clickText(detail.findViewById(R.id.order_action), "查看物流");
        steps = recycler(startNext());
        assertEquals(5, numbers(steps, 5).size());
        assertEquals("已签收", texts(row(steps, 0)).get(0));
        assertEquals("已签收，签收人：王女士", texts(row(steps, 1)).get(0));
    }

    @Test
    public void orderPlacedLeadsToPayment() throws IOException {
        loginHome();
        String number = placeOrder();
        Bundle args = new Bundle();
        // The success screen receives the order as the JSON of an OrderResult holding the placed
        // number and 10.0. Its pay button finishes it and opens a pay screen that shows that
        // number and ¥10.00.
        args.putString("order", JsonUtil.newGson().toJson(new OrderResult(number, 10.0)));
        Activity placed = open(AddOrderSuccessFragment.class, "下单成功", args);
        click(placed, R.id.tv_confirm_order_pay);
        assertTrue(placed.isFinishing());
        Activity pay = startNext();
        assertTrue(shown(pay) instanceof PayFragment);
        assertTrue(texts(pay.findViewById(R.id.container_fragment)).containsAll(Arrays.asList(number, "¥10.00")));
    }
}
