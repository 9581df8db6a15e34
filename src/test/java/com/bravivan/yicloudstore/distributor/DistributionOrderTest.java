/*
 * Logs a store account in and walks from the main screen through the sales screen to distribution
 * orders. It checks the totals and rows, then searches by shopkeeper name and by order number.
 * search types the query and fires the keyboard's search action, as a user pressing search would.
 */
package com.bravivan.yicloudstore.distributor;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Distribution orders with search. The app opens them from a store's commission screen
 * (the store's mini stores sell), so the store account is used.
 */
public class DistributionOrderTest extends AppTestCase {

    private static void search(Activity orders, String text) {
        type(orders, R.id.distribute_search, text);
        ((EditText) orders.findViewById(R.id.distribute_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void distributionOrdersAndTheirSearch() {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        click(startNext(), R.id.main_go_sal_view);
        click(startNext(), R.id.distribution_order_layout);
        Activity orders = startNext();
        // The commission is the sum of the three rows: 8.90 + 8.96 + 5.25 = 23.11.
        assertEquals("3 23.11", text(orders, R.id.distribute_count) + " " + text(orders, R.id.distribute_commission));
        assertEquals(Arrays.asList("订单:YD0003", "微店主:赵小红", "¥8.90", "订单:YD0001", "微店主:王小明", "¥8.96", "订单:YD0008",
                "微店主:王小明", "¥5.25"), texts(orders.findViewById(R.id.refreshable_recycler_view)));

        search(orders, "王小明");
        assertEquals(Arrays.asList("订单:YD0001", "微店主:王小明", "¥8.96", "订单:YD0008", "微店主:王小明", "¥5.25"),
                texts(orders.findViewById(R.id.refreshable_recycler_view)));
        search(orders, "YD0003");
        assertEquals("订单:YD0003", texts(orders.findViewById(R.id.refreshable_recycler_view)).get(0));
        search(orders, "无此人");
        // A query with no match hides the list and shows the empty image in its place.
        assertEquals(View.GONE, orders.findViewById(R.id.refreshable_recycler_view).getVisibility());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.iv_distribute_order).getVisibility());
    }
}
