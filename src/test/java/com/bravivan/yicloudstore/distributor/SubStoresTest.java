/*
 * Covers the agent's list of sub-stores, a sub-store's info screen and its store details. The
 * first test reads the seeded stores, scrolls to the footer and follows one store through info
 * into details. The second posts 17 stores straight to the backend with the agent's token,
 * bringing the list past one page of 20, and checks that loading stops after the second page.
 * rows() is package-visible so other tests can unwrap the same refreshable list.
 */
package com.bravivan.yicloudstore.distributor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.distributor.shopkeeper.ShopKeeperInfoFragment;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.setting.CloudStoreInfoFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The agent's sub-stores and a sub-store's info. */
public class SubStoresTest extends AppTestCase {

    /**
     * Unwraps the RecyclerView inside the screen's RefreshableRecyclerView, where the rows and the
     * footer live.
     */
    static RecyclerView rows(Activity list) {
        return ((RefreshableRecyclerView) list.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
    }

    @Test
    public void subStoresWithTotalsOpenTheirInfoAndDetails() {
        click(DistributorHomeTest.loginAgent(), R.id.my_lower_store_view);
        Activity list = startNext();
        // Count and income total are joined so one assertion covers both: 5 stores earning 113.10
        // in all.
        assertEquals("5 113.10", text(list, R.id.tv_shopkeeper_count) + " " + text(list, R.id.tv_shopkeeper_income));
        // newest first; one short page, then the no-more-data footer
        RecyclerView rows = rows(list);
        assertEquals("13800000003", texts(rows.getChildAt(0)).get(0));
        // Position 5 is past the five stores, so scrolling there brings the footer into view.
        rows.scrollToPosition(5);
        settle();
        // 6 items are the 5 stores plus the footer row.
        assertEquals(6, rows.getAdapter().getItemCount());
        // Adapter position 4 is the last store, the oldest one under newest-first order.
        RecyclerView.ViewHolder last = rows.findViewHolderForAdapterPosition(4);
        // Text 0 is the store name and text 2 its income. The income matches the 82.50 the info
        // screen shows next.
        assertEquals(Arrays.asList("幸福便利店", "+82.50"), Arrays.asList(texts(last.itemView).get(0), texts(last.itemView).get(2)));

        last.itemView.performClick();
        Activity info = startNext();
        assertTrue(shown(info) instanceof ShopKeeperInfoFragment);
        waitForText(info, R.id.shop_keeper_name);
        // Sales 4 matches the four 1s in the per-status counts checked below.
        assertEquals("幸福便利店 4 3089.00 82.50", text(info, R.id.shop_keeper_name) + " " + text(info, R.id.shop_keeper_sales)
                + " " + text(info, R.id.shop_keeper_value) + " " + text(info, R.id.shop_keeper_income));
        String byStatus = "";
        for (int id : new int[]{R.id.shop_keeper_pay_1, R.id.shop_keeper_pay_2, R.id.shop_keeper_pay_3,
                R.id.shop_keeper_pay_4, R.id.shop_keeper_pay_5, R.id.shop_keeper_pay_6}) {
            // The six status counts are concatenated with no separator, which stays unambiguous
            // only while each count is a single digit.
            byStatus += text(info, id);
        }
        assertEquals("111100", byStatus);

        click(info, R.id.shop_keeper_info_layout);
        Activity details = startNext();
        assertTrue(shown(details) instanceof CloudStoreInfoFragment);
        assertEquals("张晓峰 13800000001", text(details, R.id.cloud_shop_name) + " " + text(details, R.id.cloud_shop_phone));
        // Only the end of the address is fixed, leaving whatever the screen puts before the street
        // free.
        assertTrue(text(details, R.id.cloud_shop_address).endsWith("科技园南路88号"));
    }

    @Test
    public void subStoresPageByTwentyAndStopAfterTheLastPage() throws Exception {
        Activity home = DistributorHomeTest.loginAgent();
        // 17 more stores opened as the add-store wizard sends them: 22 in all
        for (int i = 10; i < 27; i++) {
            new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/store/addappStore")
                    .header("token", AppUser.getToken()).post(new FormBody.Builder().add("phone", "139000000" + i).build())
                    .build()).execute().close();
        }
        click(home, R.id.my_lower_store_view);
        Activity list = startNext();
        RefreshableRecyclerView refreshable = (RefreshableRecyclerView) list.findViewById(R.id.refreshable_recycler_view);
        RecyclerView rows = rows(list);
        // The expected 21 is the first page of 20 stores plus one footer row.
        waitForRows(rows, 21);
        assertEquals("22", text(list, R.id.tv_shopkeeper_count));
        // Scrolling to the 21st row reaches the end of the first page, which asks for the next
        // page.
        rows.scrollToPosition(20);
        // 23 is all 22 stores plus the footer, so the second page brought the remaining 2.
        waitForRows(rows, 23);
        // canLoadMore is private, so it is read by reflection. False means a page shorter than 20
        // ended the loading.
        Field canLoadMore = RefreshableRecyclerView.class.getDeclaredField("canLoadMore");
        canLoadMore.setAccessible(true);
        assertFalse(canLoadMore.getBoolean(refreshable));
    }
}
