/*
 * Drives the cart screen through a logged-in store account and checks its rows, totals, quantity
 * limits, removal, checkout intent and empty state. Each test starts from openCart, which logs in
 * and opens CartFragment. The helpers then reach into RecyclerView rows by adapter position and
 * click their views, calling settle after each action so queued work has run before the next
 * assertion. Totals and the discount banner are compared as displayed strings, so the expected
 * values follow from each row's price and count.
 */
package com.bravivan.yicloudstore.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.dialog.CountInputDialog;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.goods.GoodsDetailTest;
import com.bravivan.yicloudstore.sales.ShopListTest;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart: lines, quantities, removal, selection with the total, discount banner, empty state, checkout. */
public class CartTest extends AppTestCase {

    /**
     * Writes the logined_users preference before logIn, then opens the cart and lets pending work
     * finish. The application's record of started activities is emptied first, so a later
     * getNextStartedActivity sees only what the cart itself starts, such as checkout.
     */
    private Activity openCart(String phone) {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,#10006,");
        logIn(phone, "store123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity a = open(CartFragment.class, "购物车", null);
        settle();
        return a;
    }

    /**
     * The cart list wraps a RecyclerView; rows and the item count are read from the inner one.
     */
    private static RecyclerView list(Activity a) {
        return ((RefreshableRecyclerView) a.findViewById(R.id.cart_list)).getRecyclerView();
    }

    private static View row(Activity a, int i) {
        // A RecyclerView only keeps view holders for laid-out rows, so the row is scrolled into
        // view and the main looper idled first; otherwise findViewHolderForAdapterPosition can
        // return null for an off-screen position.
        list(a).scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list(a).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Settling after the click lets the UI reflect it before the caller asserts.
     */
    private static void tap(View v, int id) {
        v.findViewById(id).performClick();
        settle();
    }

    /**
     * Removal is confirmed through the two-button dialog's negative button, as the cart wires it.
     */
    private static void confirmRemoval(Activity a) {
        GoodsDetailTest.dialog(a, TwoButtonDialog.class).getView().findViewById(R.id.dialog_negative_button).performClick();
        settle();
    }

    @Test
    public void cartChangesRemovesSelectsAndChecksOut() {
        final Activity a = openCart("13800000001");
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("20件集采活动商品，比批发价优惠¥10.00元", text(a, R.id.discount_view));
        assertEquals("¥8.00", text(row(a, 0), R.id.goods_price));
        assertEquals("20", text(row(a, 0), R.id.goods_count_edit_count));
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.goods_del).getVisibility());

        // With all rows selected, 20 × ¥8.00 = ¥160.00 plus 2 × ¥39.90 = ¥79.80 gives ¥239.80, so
        // the third row adds nothing. One more of row 1 adds ¥39.90 for ¥279.70, and deselecting
        // row 0 removes ¥160.00, leaving 3 × ¥39.90 = ¥119.70.
        click(a, R.id.cart_all);
        assertEquals("总计:¥239.80", text(a, R.id.cart_total));
        tap(row(a, 1), R.id.goods_count_edit_add);
        assertEquals("3", text(row(a, 1), R.id.goods_count_edit_count));
        assertEquals("总计:¥279.70", text(a, R.id.cart_total));
        tap(row(a, 0), R.id.goods_select);
        assertEquals("总计:¥119.70", text(a, R.id.cart_total));

        tap(row(a, 2), R.id.goods_del);
        confirmRemoval(a);
        assertEquals("移除成功", lastToast());
        // The row count can drop after the toast has shown, so the test polls for it instead of
        // asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(a).getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("3", text(row(a, 1), R.id.goods_count_edit_count));
        click(a, R.id.cart_buy);
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CartBuyFragment.class.getName(), buy.getStringExtra("fragmentName"));
        String order = buy.getBundleExtra("fragmentArgs").getString("sonOrder");
        assertTrue(order, order.contains("\"cartId\":\"70002\"") && order.contains("\"num\":3") && !order.contains("70001"));
    }

    @Test
    public void quantityKeepsTierMinimumAndStock() {
        Activity a = openCart("13800000001");
        // Setting 10 through CountInputDialog and then pressing minus still shows 10, so 10 is
        // this row's floor. The banner follows the count: ¥5.00 at 10 pieces against ¥10.00 at 20.
        tap(row(a, 0), R.id.goods_count_edit_count);
        View d = GoodsDetailTest.dialog(a, CountInputDialog.class).getView();
        ((EditText) d.findViewById(R.id.etv_count)).setText("10");
        tap(d, R.id.sub_btn);
        tap(row(a, 0), R.id.goods_count_edit_delete);
        assertEquals("10", text(row(a, 0), R.id.goods_count_edit_count));
        assertEquals("10件集采活动商品，比批发价优惠¥5.00元", text(a, R.id.discount_view));

        tap(row(a, 1), R.id.goods_count_edit_count);
        d = GoodsDetailTest.dialog(a, CountInputDialog.class).getView();
        ((EditText) d.findViewById(R.id.etv_count)).setText("999");
        assertEquals("没有更多库存了", lastToast());
        ((EditText) d.findViewById(R.id.etv_count)).setText("12345678901");
        assertEquals("260", ((EditText) d.findViewById(R.id.etv_count)).getText().toString());
        tap(d, R.id.sub_btn);
        tap(row(a, 1), R.id.goods_count_edit_add);
        assertEquals("库存不足", lastToast());
        assertEquals("260", text(row(a, 1), R.id.goods_count_edit_count));

        click(a, R.id.cart_buy);
        // No row was selected in this test, so checkout is refused with a toast.
        assertEquals("请选择商品", lastToast());
        // the server keeps the changed quantities
        a = open(CartFragment.class, "购物车", null);
        settle();
        assertEquals("10", text(row(a, 0), R.id.goods_count_edit_count));
        assertEquals("260", text(row(a, 1), R.id.goods_count_edit_count));
    }

    @Test
    public void quantityDialogOpenWhileTheScreenTurnsCloses() {
        Activity a = openCart("13800000001");
        tap(row(a, 0), R.id.goods_count_edit_count);
        // Turning the screen recreates the activity, so the returned activity replaces the old
        // reference and the open dialog must be gone; a dialog opened on the new screen still
        // updates row 0.
        a = ShopListTest.turn(a);
        assertNull(ShopListTest.dialogOver(a, CountInputDialog.class));
        tap(row(a, 0), R.id.goods_count_edit_count);
        View d = GoodsDetailTest.dialog(a, CountInputDialog.class).getView();
        ((EditText) d.findViewById(R.id.etv_count)).setText("25");
        tap(d, R.id.sub_btn);
        assertEquals("25", text(row(a, 0), R.id.goods_count_edit_count));
    }

    @Test
    public void emptyCartShowsEmptyState() {
        // This account's cart is empty: the empty image shows, and the action bar and discount
        // banner are hidden.
        Activity a = openCart("13800000006");
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_cart_empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cart_action).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.discount_view).getVisibility());
    }
}
