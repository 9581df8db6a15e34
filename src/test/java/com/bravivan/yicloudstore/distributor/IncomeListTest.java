/*
 * Checks the agent's income screen, listed by order and by store, and its date range, which is
 * picked on wheels in SelectTimeFragment. The picker is started for a result. The test keeps the
 * request intent, confirms the picker through its navigation-bar button, and passes the picker's
 * result back to the income screen by hand. tapAbove turns a wheel with a tap above its centre, so
 * the first test ends on a past range with no income. The second test confirms without any change,
 * and the income screen then shows the same range the picker opened with.
 */
package com.bravivan.yicloudstore.distributor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.distributor.income.SelectTimeFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My income by order and by store, with a date range picked on the wheels. */
public class IncomeListTest extends AppTestCase {

    @Test
    public void incomeByOrderAndByStoreAndInPickedRange() {
        click(DistributorHomeTest.loginAgent(), R.id.go_income_view);
        Activity income = startNext();
        assertEquals("113.10", text(income, R.id.tv_order_income));
        // The first three texts belong to the first row, order PF0005; PF0001 appears further
        // down.
        assertEquals(Arrays.asList("订单编号:PF0005", "+¥30.60", "订单金额:612.00"),
                texts(income.findViewById(R.id.refreshable_recycler_order)).subList(0, 3));
        assertTrue(texts(income.findViewById(R.id.refreshable_recycler_order)).contains("订单编号:PF0001"));

        click(income, R.id.tv_by_store);
        // The by-store view hides the date range row.
        assertEquals(View.GONE, income.findViewById(R.id.modify_time_layout).getVisibility());
        assertEquals(Arrays.asList("幸福便利店", "加入时间：", "¥82.50"), Arrays.asList(
                texts(income.findViewById(R.id.refreshable_recycler_store)).get(0),
                texts(income.findViewById(R.id.refreshable_recycler_store)).get(1).substring(0, 5),
                texts(income.findViewById(R.id.refreshable_recycler_store)).get(2)));

        click(income, R.id.tv_by_order);
        click(income, R.id.modify_time);
        // Peeking leaves the intent queued, so startNext can still build the picker, and keeps it
        // for routing the result back later.
        Intent request = shadowOf(income).peekNextStartedActivityForResult().intent;
        Activity pick = startNext();
        assertTrue(shown(pick) instanceof SelectTimeFragment);
        // a tap above the centre of a wheel turns it back: the start a year or two back, the end some days after it
        tapAbove(pick, 0);
        click(pick, R.id.end_time_layout);
        tapAbove(pick, 2);
        String start = text(pick, R.id.tv_start_time);
        String end = text(pick, R.id.tv_end_time);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The start year must be earlier than the current year, and the end must fall in the same
        // year as the start.
        assertTrue(start + " " + end, Integer.parseInt(start.substring(0, 4)) < year && end.startsWith(start.substring(0, 4)));
        ((ViewGroup) pick.findViewById(R.id.container_navigation_bar_right)).getChildAt(0).performClick();
        assertTrue(pick.isFinishing());

        // The picker's result code and intent go back to the income screen under the original
        // request.
        shadowOf(income).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        settle();
        assertEquals(start + end, text(income, R.id.tv_start_time) + text(income, R.id.tv_end_time));
        // nothing was received in that range
        assertEquals("0.00", text(income, R.id.tv_order_income));
        // An empty range shows 0.00 and the empty image.
        assertEquals(View.VISIBLE, income.findViewById(R.id.iv_income_detail).getVisibility());
    }

    @Test
    public void confirmingTheShownRangeAsksForIt() {
        click(DistributorHomeTest.loginAgent(), R.id.go_income_view);
        Activity income = startNext();
        click(income, R.id.modify_time);
        Intent request = shadowOf(income).peekNextStartedActivityForResult().intent;
        Activity pick = startNext();
        String shown = text(pick, R.id.tv_start_time) + " " + text(pick, R.id.tv_end_time);
        ((ViewGroup) pick.findViewById(R.id.container_navigation_bar_right)).getChildAt(0).performClick();
        shadowOf(income).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        settle();
        // Confirming without changes must give the income screen exactly the range the picker
        // opened with.
        assertEquals(shown, text(income, R.id.tv_start_time) + " " + text(income, R.id.tv_end_time));
    }

    private static void tapAbove(Activity pick, int wheel) {
        // The wheels are children of the first child of time_select_layout, picked by index.
        View v = ((ViewGroup) ((ViewGroup) pick.findViewById(R.id.time_select_layout)).getChildAt(0)).getChildAt(wheel);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, a quarter of the wheel's height from its top, read as a
        // tap above the centre, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, v.getHeight() / 4f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, v.getHeight() / 4f, 0));
        // Running the main looper for a second lets the work the tap scheduled finish before the
        // dates are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
