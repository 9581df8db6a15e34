/*
 * Drives the agent's order screen end to end: log in as an agent, open the orders screen from
 * home, check the tab it opens on, switch tabs, expand a row and open its store, then reach an
 * order's detail through the income list on the same home activity. page() finds a tab's list by
 * the "orderState" argument of its CommonOrderFragment, so the checks depend on order states
 * rather than tab positions. Click, startNext, settle and texts come from AppTestCase, and every
 * expected value is data served by the test backend.
 */
package com.bravivan.yicloudstore.distributor;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.distributor.order.CommonOrderFragment;
import com.bravivan.yicloudstore.distributor.order.OrderDetailFragment;
import com.bravivan.yicloudstore.distributor.shopkeeper.ShopKeeperInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sub-store orders by status, and an order's detail. */
public class SubStoreOrdersTest extends AppTestCase {

    /** The order list of the tab showing orders of the given state. */
    private static View page(Activity orders, int state) {
        // Walks every fragment held by the activity's support manager. The tab pages are told
        // apart only by their int "orderState" argument.
        for (Fragment f : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonOrderFragment && f.getArguments().getInt("orderState") == state) {
                return f.getView();
            }
        }
        // A missing page fails the test at the lookup itself, instead of surfacing later as a null
        // view.
        throw new AssertionError("no page for " + state);
    }

    @Test
    public void ordersByStatusExpandAndOpenTheirStoreAndDetail() {
        // loginAgent returns the home activity, which stays usable later for the income view.
        Activity home = DistributorHomeTest.loginAgent();
        click(home, R.id.main_order_delivery_btn);
        // startNext picks up the activity that the click launched.
        Activity orders = startNext();
        TabLayout tabs = (TabLayout) orders.findViewById(R.id.distribution_order_tl);
        assertEquals("待发货", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        // State 1 is the page behind the default to-send tab.
        List<String> toSend = texts(page(orders, 1));
        assertEquals(Arrays.asList("订单编号:PF0003", "待发货"), toSend.subList(0, 2));
        assertTrue(toSend.containsAll(Arrays.asList("收入:52.00", "门店:幸福便利店", "共20件商品 合计 ¥1040.00")));
        // Six texts in all means nothing beyond the checked order number, status, income, store
        // and totals appears on this page. The income of 52.00 is 5% of the 1040.00 total.
        assertEquals(6, toSend.size());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // Lets the selection and the page's load run before anything is read.
        settle();
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals("订单编号:PF0002", texts(page(orders, 2)).get(0));

        // a row opens to its goods; its store name opens the store
        RecyclerView list = ((RefreshableRecyclerView) page(orders, 2).findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // Clicking a row expands it in place, which is why the same first child is inspected again
        // after settle.
        list.getChildAt(0).performClick();
        settle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.order_goods_layout).getVisibility());
        assertTrue(texts(list.getChildAt(0).findViewById(R.id.order_goods)).size() >= 3);
        list.getChildAt(0).findViewById(R.id.order_goods_shop_name).performClick();
        // The intent is taken from the application's started-activity queue, so its extras can be
        // checked without building the store screen.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopKeeperInfoFragment.class.getName(), store.getStringExtra("fragmentName"));
        // 20001 is the store id the backend gives the PF0002 order's store.
        assertEquals(20001, store.getBundleExtra("fragmentArgs").getInt("storeId"));

        // an order's detail opens from its income row
        click(home, R.id.go_income_view);
        // The income screen is opened from the home activity kept from login, not from the orders
        // screen.
        Activity income = startNext();
        ((RefreshableRecyclerView) income.findViewById(R.id.refreshable_recycler_order)).getRecyclerView().getChildAt(0).performClick();
        Activity detail = startNext();
        assertTrue(shown(detail) instanceof OrderDetailFragment);
        // The detail loads asynchronously, so the test waits for the number before reading any
        // field.
        waitForText(detail, R.id.order_detail_number);
        assertEquals("PF0005", text(detail, R.id.order_detail_number));
        // Four fields are joined into one string so a single failure shows them all. The total
        // 612.0 is 25.5 × 24 from the goods line below, and the income 30.6 is 5% of it.
        assertEquals("订单总价:612.0 收入:30.6 好邻居百货 13800000006", text(detail, R.id.order_detail_amount) + " "
                + text(detail, R.id.order_detail_income) + " " + text(detail, R.id.order_detail_shop_name) + " "
                + text(detail, R.id.order_detail_shop_phone));
        // The time changes between runs, so only its yyyy-MM-dd HH:mm:ss shape is checked.
        assertTrue(text(detail, R.id.order_detail_time_4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("洁家 洗衣液 3kg", "¥25.5 X 24", "收入：30.6"), texts(detail.findViewById(R.id.order_detail_list)));
    }
}
