/*
 * Drives order confirmation after a real login, reached from the cart, from a goods page, and from
 * a decoded ticket handed straight to CameraActivity.handleDecode. It checks addresses, item rows,
 * remark and totals, and that the total carries onto the pay screen. The public static login and
 * submit are shared with other tests: login resets the wallet and waits until the home has loaded
 * a balance, and submit confirms the order and returns the pay screen.
 */
package com.bravivan.yicloudstore.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.camera.CameraActivity;
import com.bravivan.yicloudstore.goods.GoodsDetailTest;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.pay.PayFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirm order: address (default or picked), remark, summary; submitted from the cart, one item or a ticket. */
public class CartBuyTest extends AppTestCase {

    /** Logs in on the login screen and lets the home open the wallet, as the app does before paying. */
    public static void login(String phone) {
        // Clearing the wallet first makes the balance wait below see this login's load, not one
        // left from before.
        WalletUser.logout();
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,#10006,");
        logIn(phone, "store123");
        startNext();
        // The home loads the wallet asynchronously, and a non-null balance marks that load as
        // done.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WalletUser.getBalance() != null;
            }
        });
    }

    private static View rows(Activity a) {
        // The texts of this view give each item's name, price and quantity, in order.
        return a.findViewById(R.id.item_cart_buy_store_list);
    }

    /** Submits the order and returns the pay screen it opens. */
    public static Activity submit(Activity buy) {
        // A successful submit finishes the confirmation screen, shows the toast and starts the pay
        // screen, which is returned.
        click(buy, R.id.shopping_cart_buy_confirm);
        waitForFinish(buy);
        assertEquals("订单提交成功", lastToast());
        Activity pay = startNext();
        assertTrue(shown(pay) instanceof PayFragment);
        return pay;
    }

    @Test
    public void cartOrderWithPickedAddressAndRemark() {
        login("13800000001");
        Activity cart = open(CartFragment.class, "购物车", null);
        // Selecting all before buying puts every cart item into the order.
        click(cart, R.id.cart_all);
        click(cart, R.id.cart_buy);
        Activity buy = startNext();
        assertEquals("确认订单", text(buy, R.id.container_navigation_bar_title_text));
        assertEquals("收货人: 张晓峰", text(buy, R.id.tv_cart_buy_person));
        assertTrue(text(buy, R.id.address_consumer_address).endsWith("科技园南路88号"));
        assertEquals(Arrays.asList("好味来 苏打饼干 400g", "¥8.00", " x 20", "洁家 抽纸 3层120抽×24包", "¥39.90", " x 2"),
                texts(rows(buy)));
        // 20 × 8.00 + 2 × 39.90 = 160.00 + 79.80 = 239.80, over 22 items.
        assertEquals("共22件商品 小计：", text(buy, R.id.tv_store_num));
        assertEquals("¥239.80", text(buy, R.id.shopping_cart_buy_total_money));

        click(buy, R.id.ll_address);
        // The intent is peeked before startNext consumes it, so it can be handed back with the
        // result below.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity addresses = startNext();
        ((RefreshableRecyclerView) addresses.findViewById(R.id.refreshable_recycler_view)).getRecyclerView()
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        // Here the holder comes from the laid-out RecyclerView. Tapping row 1 finishes the list in
        // picking mode.
        assertTrue(addresses.isFinishing());
        shadowOf(buy).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertTrue(text(buy, R.id.address_consumer_address).endsWith("福华路1号仓库"));
        type(buy, R.id.item_cart_buy_store_addition, "请下午送货");
        // After the five-character remark, the counter reads 45.
        assertEquals("45", text(buy, R.id.item_cart_buy_store_addition_count));

        Activity pay = submit(buy);
        assertEquals("¥239.80", text(pay, R.id.pay_total_money_view));
        assertTrue(texts(pay.findViewById(R.id.order_recycler_view)).contains("¥239.80"));
        // After the order, the reopened cart's list holds a single row.
        cart = open(CartFragment.class, "购物车", null);
        assertEquals(1, ((RefreshableRecyclerView) cart.findViewById(R.id.cart_list)).getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void singleItemAndScannedTicketOrders() {
        login("13800000001");
        Activity goods = GoodsDetailTest.openGoods("302");
        // One tap raises the quantity from 1 to 2, so the total is 2 × 10.00 = 20.00.
        click(goods, R.id.goods_detail_num_add);
        click(goods, R.id.goods_detail_buy);
        Activity buy = startNext();
        assertEquals("¥20.00", text(buy, R.id.shopping_cart_buy_total_money));
        Activity pay = submit(buy);
        assertEquals("¥20.00", text(pay, R.id.pay_total_money_view));

        // The camera activity is started directly and handleDecode is given an already-decoded
        // result, skipping camera frames.
        Activity camera = start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        ((CameraActivity) camera).handleDecode(new Result("https://yun.example/toPay?code=T20240001", null, null,
                BarcodeFormat.QR_CODE), new Bundle());
        waitForFinish(camera);
        buy = startNext();
        // The ticket order shows a 6.00 discount line and a note about it among the rows, with a
        // total of 111.00.
        assertEquals(" 集采优惠：¥6.00", text(buy, R.id.tv_jc_price));
        assertTrue(texts(rows(buy)).contains("APP商城集采专享，最多优惠6.0元"));
        assertEquals("¥111.00", text(buy, R.id.shopping_cart_buy_total_money));
        pay = submit(buy);
        assertEquals("¥111.00", text(pay, R.id.pay_total_money_view));
    }

    @Test
    public void orderWithoutAddressIsRefused() {
        // This account has no saved address.
        login("13800000006");
        Activity goods = GoodsDetailTest.openGoods("302");
        click(goods, R.id.goods_detail_buy);
        Activity buy = startNext();
        // The add-address prompt shows, submitting is refused with a toast, and the screen stays
        // open.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.address_add).getVisibility());
        click(buy, R.id.shopping_cart_buy_confirm);
        assertEquals("收货地址不能为空", lastToast());
        assertTrue(!buy.isFinishing());
    }
}
