/*
 * Drives GoodsDetailFragment for several goods ids: prices and tier table, quantity limits, add to
 * cart, buy now, the hotline, the pull between the main page and the description page, off-shelf
 * goods, and a visitor being sent to login. openGoods and dialog are public and static because
 * other tests in the package use them to reach the same screen and its dialogs. Tests that need a
 * user call login first, and buy() lowers stock by placing an order directly on the backend.
 * Without login, adding to cart leads to the login screen.
 */
package com.bravivan.yicloudstore.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.cart.CartBuyFragment;
import com.bravivan.yicloudstore.cart.CartFragment;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail: prices, tiers, stock, details page, quantity, cart, buy now, hotline. */
public class GoodsDetailTest extends AppTestCase {

    private void login() {
        // Seeds the saved logged-in users preference before logIn, so login starts from a known
        // set of users.
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        // Drops the activities started while logging in, so later getNextStartedActivity calls see
        // only what the test itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    public static Activity openGoods(String id) {
        Bundle args = new Bundle();
        args.putString("goodsId", id);
        // Opens the fragment with an empty title and the goods id as its only argument.
        Activity a = open(GoodsDetailFragment.class, "", args);
        // The stock line is filled only after the goods load, which makes it the signal that the
        // screen is ready.
        waitForText(a, R.id.goods_detail_stock);
        return a;
    }

    /**
     * Returns the first fragment of the given type, already cast, so callers can reach
     * dialog-specific views without a cast of their own.
     */
    public static <T extends DialogFragment> T dialog(Activity a, Class<T> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String badge(Activity a) throws Exception {
        // The cart badge is a private field, and its content description holds the number shown on
        // it.
        java.lang.reflect.Field f = GoodsDetailFragment.class.getDeclaredField("carBadge");
        f.setAccessible(true);
        return String.valueOf(((View) f.get(shown(a))).getContentDescription());
    }

    @Test
    public void detailShowsGoodsAddsToCartBuysCallsAndOpensCart() throws Exception {
        login();
        Activity a = openGoods("303");
        // The leading full-width spaces are part of the displayed name and are matched as they
        // are.
        assertEquals("　　　绿野 每日坚果 25g×30袋", text(a, R.id.goods_detail_name));
        assertEquals("批发价：¥59.00", text(a, R.id.goods_detail_market_price));
        assertEquals("库存:120", text(a, R.id.goods_detail_stock));
        assertEquals("1/2", text(a, R.id.goods_detail_images_indicator));
        // The count starts at the first tier's minimum of 5, priced 5 × 56.00 = 280.00.
        assertEquals("5", text(a, R.id.goods_detail_num));
        assertEquals("¥280.00", text(a, R.id.total_money_view));
        RecyclerView tiers = (RecyclerView) a.findViewById(R.id.jcp_recycler_view);
        // The tier table reads as price and condition pairs: 56.00 from 5 units, 52.00 from 20.
        assertEquals(Arrays.asList("¥56.00", "5件起批", "¥52.00", "≥20件"), texts(tiers));
        // The badge reads 3 here and 4 after 20 units are added, so it counts cart entries, not
        // units.
        assertEquals("3", badge(a));

        click(a, R.id.goods_detail_num_add);
        // One more unit at the first tier: 6 × 56.00 = 336.00.
        assertEquals("¥336.00", text(a, R.id.total_money_view));
        type(a, R.id.goods_detail_num, "20");
        // Typing 20 reaches the second tier: 20 × 52.00 = 1040.00.
        assertEquals("¥1040.00", text(a, R.id.total_money_view));

        click(a, R.id.goods_detail_add_cart);
        waitForToast("成功加入购物车");
        settle();
        assertEquals("4", badge(a));

        click(a, R.id.goods_detail_buy);
        // Buy now starts CartBuyFragment directly. Its "sonOrder" argument is JSON carrying the
        // chosen count of 20.
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CartBuyFragment.class.getName(), buy.getStringExtra("fragmentName"));
        assertTrue(buy.getBundleExtra("fragmentArgs").getString("sonOrder").contains("\"num\":20"));

        click(a, R.id.goods_call);
        // In this dialog the negative button is the one that goes ahead with the call.
        dialog(a, TwoButtonDialog.class).getView().findViewById(R.id.dialog_negative_button).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:400-000-0000", call.getDataString());

        click(a, R.id.goods_detail_car);
        assertTrue(shown(startNext()) instanceof CartFragment);
    }

    /** Buys n of the goods as the checkout sends it, which leaves that many fewer in stock. */
    private void buy(String id, int n) throws IOException {
        // Posts an order for n units with fixed customer details. Closing the response releases
        // the connection.
        new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/order/addDifferentSingle")
                .header("token", AppUser.getToken()).post(new FormBody.Builder().add("spid", id).add("num", "" + n)
                        .add("customerName", "张晓峰").add("phone", "13800000001").add("detailaddress", "科技园南路88号").build())
                .build()).execute().close();
    }

    @Test
    public void quantityStaysWithinTierMinimumAndStock() throws IOException {
        login();
        Activity a = openGoods("303");
        // 200 is over the stock of 120, so the count is held at 120 with a toast, and 120 units at
        // the second tier come to 120 × 52.00 = 6240.00.
        type(a, R.id.goods_detail_num, "200");
        assertEquals("120", text(a, R.id.goods_detail_num));
        assertEquals("没有更多库存了", lastToast());
        assertEquals("¥6240.00", text(a, R.id.total_money_view));
        click(a, R.id.num_del_img);
        assertEquals("119", text(a, R.id.goods_detail_num));
        // 0 is below the minimum, so the count goes back to the first tier's 5.
        type(a, R.id.goods_detail_num, "0");
        assertEquals("5", text(a, R.id.goods_detail_num));
        // The background is compared as an exact ARGB int, alpha included.
        assertEquals(0xFFFF9500, ((ColorDrawable) a.findViewById(R.id.goods_detail_add_cart).getBackground()).getColor());

        // With goods 304, both the plus button and buy report that no more stock is available,
        // each with its own toast.
        a = openGoods("304");
        click(a, R.id.goods_detail_num_add);
        assertEquals("库存不足", lastToast());
        click(a, R.id.goods_detail_buy);
        assertEquals("没有更多库存了", lastToast());

        buy("311", 177);   // 3 left, below the first tier's 6
        a = openGoods("311");
        // With only 3 left, the count starts at the stock rather than at the tier's 6, and 87.00
        // works out to 3 × 29.00.
        assertEquals("3", text(a, R.id.goods_detail_num));
        assertEquals("¥87.00", text(a, R.id.total_money_view));
        click(a, R.id.goods_detail_buy);
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(buy.getBundleExtra("fragmentArgs").getString("sonOrder").contains("\"num\":3"));
    }

    /** Lets the pager's snap animation run, as the frames drawn on a device do. */
    private static void frames(View pager) {
        // A 10×10 bitmap is enough to receive the draw calls that move draw-driven scrolling
        // forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Forty steps of 20 ms give the animation 800 ms of main-looper time, with a draw after
        // each step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ((View) pager.getParent()).draw(canvas);
        }
    }

    /**
     * Sends down at y = 100, a first 30 px move, a move to 100 + distance and an up, 10 ms apart,
     * then runs the frames so the pager can snap.
     */
    private static void pullDown(View pager, int distance) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 130, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 100 + distance, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 100 + distance, 0));
        frames(pager);
    }

    @Test
    public void detailsPageLoadsDescriptionAndPullsBackPastAQuarter() {
        Activity a = openGoods("302");
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.common_tab);
        View pager = a.findViewById(R.id.goods_detail_content);
        // The second tab moves the pager to the description page, after which scrollY equals the
        // full pager height.
        tabs.getChildAt(1).performClick();
        frames(pager);
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The description HTML is loaded with the image path resolved against the backend's URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>好味来 夹心曲奇 300g</p><img src=\"" + backend.url() + "/img/d302.png\"/>"));
        int height = pager.getHeight();
        assertEquals(height, pager.getScrollY());

        // A pull of one eighth of the height snaps back to the description, while one half returns
        // to the first page with tab 0 selected.
        pullDown(pager, height / 8);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(height, pager.getScrollY());
        pullDown(pager, height / 2);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(0, pager.getScrollY());
    }

    @Test
    public void offShelfGoodsShowTheDeadPageAndVisitorIsSentToLogin() {
        Bundle args = new Bundle();
        // Id 999 is goods the backend treats as off shelf, so the dead layout replaces the detail
        // layout.
        args.putString("goodsId", "999");
        Activity a = open(GoodsDetailFragment.class, "", args);
        assertEquals(View.VISIBLE, a.findViewById(R.id.dead_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.detail_layout).getVisibility());
        ((ViewGroup) a.findViewById(R.id.common_tab)).getChildAt(1).performClick();
        click(a, R.id.goods_detail_buy);
        // Neither the tab nor buy starts an activity for off-shelf goods.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        a = openGoods("302");
        // This test never logs in, so adding to cart opens the login screen instead.
        click(a, R.id.goods_detail_add_cart);
        assertTrue(shown(startNext()) instanceof LoginFragment);
    }
}
