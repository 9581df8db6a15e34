/*
 * Drives the distribution management screen from the store home through the AppTestCase helpers:
 * it clicks the home entry, takes the started activity, and waits on the list's adapter count
 * before reading texts. The three private helpers share one lookup of the refreshable list's inner
 * RecyclerView, so every wait and assertion reads the same list. The test runs in order: a first
 * page of ten rows, a scroll that brings the count to twelve, a search that narrows to one row,
 * and an empty search that is refused while the list stays as it was.
 */
package com.bravivan.yicloudstore.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Distribution management (CommissionFragment), opened from the store home. */
public class DistributionTest extends AppTestCase {

    private static RecyclerView list(Activity activity) {
        return ((RefreshableRecyclerView) activity.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
    }

    /**
     * Waits until the adapter count equals rows exactly, so a count that overshoots does not
     * satisfy it either; settle then lets child views lay out before callers read getChildAt.
     */
    private static void waitForRows(final Activity activity, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == rows;
            }
        });
        settle();
    }

    /**
     * Types the query, fires IME_ACTION_SEARCH on the field as the keyboard's search key would,
     * then settles so the reload can run before the next wait.
     */
    private static void search(Activity activity, String value) {
        type(activity, R.id.assistant_search, value);
        ((EditText) activity.findViewById(R.id.assistant_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void showsCountsDefaultCommissionAndPagedSearchableSubStores() {
        Activity home = StoreHomeTest.storeHome();
        click(home, R.id.main_go_sal_view);
        Activity screen = startNext();
        waitForRows(screen, 10);
        assertEquals("12", text(screen, R.id.commission_keeper_total));
        assertEquals("3", text(screen, R.id.distribution_order_total));
        assertEquals("10.00", text(screen, R.id.commission_store));
        assertEquals(Arrays.asList("王小明", "Tel:13900000001", "¥14.21", "共成单2单"), texts(list(screen).getChildAt(0)));

        // Scrolling to the last of the ten rows brings in the rest: the count goes from 10 to 12,
        // matching the "12" shown as the keeper total.
        list(screen).scrollToPosition(9);
        waitForRows(screen, 12);

        search(screen, "赵");
        waitForRows(screen, 1);
        assertEquals(Arrays.asList("赵小红", "Tel:13900000002", "¥8.90", "共成单1单"), texts(list(screen).getChildAt(0)));

        // The empty query is refused with a toast, and the list still holds the single filtered
        // row, so no reload replaced it.
        search(screen, "");
        assertEquals("请输入搜索内容", lastToast());
        assertEquals(1, list(screen).getAdapter().getItemCount());
    }
}
