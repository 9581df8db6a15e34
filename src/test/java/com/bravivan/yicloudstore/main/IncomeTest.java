/*
 * Checks the income screen and the reports it opens by reading list rows as space-joined strings
 * and comparing them with expected texts built from today's date. rows waits for an exact count,
 * then reads each position through row, which scrolls there first because a RecyclerView binds
 * views only near the visible area. period waits until a report shows the wanted period, then sums
 * the last two cells of all its rows and requires 15 units and 422.80, the same figures the income
 * screen shows as sales count and amount. Expected dates come from day(), so they move with the
 * clock.
 */
package com.bravivan.yicloudstore.main;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My income (ShopIncomeFragment) and the three reports it opens. */
public class IncomeTest extends AppTestCase {

    /** The rows of the list once it holds count rows, each as the texts it shows. */
    private static List<String> rows(final RecyclerView list, final int count) {
        waitForRows(list, count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add(row(list, i));
        }
        return out;
    }

    /**
     * Scrolls to the position and polls until a view holder is bound there, since
     * findViewHolderForAdapterPosition gives null for positions not laid out; the holder's texts
     * are joined with single spaces so a row compares as one string.
     */
    private static String row(final RecyclerView list, final int position) {
        list.scrollToPosition(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return String.join(" ", texts(list.findViewHolderForAdapterPosition(position).itemView));
    }

    private static RecyclerView refreshable(Activity activity) {
        return ((RefreshableRecyclerView) activity.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
    }

    private static String day(int daysAgo) {
        // The L suffix keeps the multiplication in long: 35 days is 3,024,000,000 ms, which would
        // overflow int (max 2,147,483,647).
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    @Test
    public void showsIncomeStatementAndOpensIncomeAndGoodsReports() {
        Activity home = StoreHomeTest.storeHome();
        click(home, R.id.go_income_view);
        Activity income = startNext();
        waitForText(income, R.id.tv_income_total);
        assertEquals("113.40", text(income, R.id.tv_income_total));
        assertEquals("15", text(income, R.id.tv_income_xl));
        assertEquals("422.80", text(income, R.id.tv_income_xse));
        // Order YD0003 earned +30.00 on an 89.00 order two days ago; the same string must also be
        // the first row of the income statement report.
        String first = "订单编号：YD0003 +30.00 订单金额：89.00元 " + day(2);
        assertEquals(first, rows((RecyclerView) income.findViewById(R.id.recycler_view), 4).get(0));

        // Each report opens from the income activity and startNext takes the activity it started;
        // the statement holds the same four rows, the last being YD0008 from 35 days back.
        click(income, R.id.iv_income_srbb);
        List<String> statement = rows(refreshable(startNext()), 4);
        assertEquals(first, statement.get(0));
        assertEquals("订单编号：YD0008 +16.50 订单金额：52.50元 " + day(35), statement.get(3));

        click(income, R.id.iv_income_xlbb);
        // The sales ranking holds eight goods; each row joins rank, title, goods name, price and
        // sold count.
        List<String> ranking = rows(refreshable(startNext()), 8);
        assertEquals("01 销冠 绿野 鲜榨橙汁 1L ¥44.00 4 销量", ranking.get(0));
        assertEquals("02 好味来 苏打饼干 400g ¥38.40 3 销量", ranking.get(1));
    }

    /** The shown period's rows, checking that they add up to every paid order. */
    private static List<String> period(final Activity report, final String firstRowStart) {
        final RecyclerView list = (RecyclerView) report.findViewById(R.id.sales_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition calls row for position 0, so it also scrolls the list to the top
                // while polling; it holds only once rows exist and the first starts with the
                // expected period label, which tells the new period's rows from those still shown
                // before the switch.
                return list.getAdapter().getItemCount() > 0 && row(list, 0).startsWith(firstRowStart);
            }
        });
        List<String> rows = rows(list, list.getAdapter().getItemCount());
        int num = 0;
        BigDecimal money = BigDecimal.ZERO;
        for (String row : rows) {
            // Cells split on single spaces and the last two are count and amount, e.g. a day row
            // "… 2 30.00" adds 2 units and 30.00; BigDecimal keeps two decimals, so the sum prints
            // as "422.80".
            String[] cells = row.split(" ");
            num += Integer.parseInt(cells[cells.length - 2]);
            money = money.add(new BigDecimal(cells[cells.length - 1]));
        }
        assertEquals("15 422.80", num + " " + money);
        return rows;
    }

    /** The page's totals, as "num money". */
    private static String total(Activity report, int page) {
        // page is used as a child index of the pager's attached views; this test passes 0, 1 and 2
        // after the day, week and month views.
        View panel = ((ViewPager) report.findViewById(R.id.view_pager)).getChildAt(page);
        return text(panel, R.id.total_num_view) + " " + text(panel, R.id.total_money_view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void salesAmountByDayWeekAndMonth() {
        StoreHomeTest.login();
        // This test opens the income fragment by name after logging in, instead of going through
        // the home.
        Activity income = open(ShopIncomeFragment.class, "我的收入", null);
        click(income, R.id.iv_income_xsebb);
        Activity report = startNext();
        // The day view starts at today and holds 41 rows: today has 0 units for 0.00 and yesterday
        // 2 for 30.00, and the day page's total equals today's row.
        List<String> days = period(report, day(0));
        assertEquals(41, days.size());
        assertEquals(day(0) + " 0 0.00", days.get(0));
        assertEquals(day(1) + " 2 30.00", days.get(1));
        assertEquals("0 0.00", total(report, 0));

        // Moves the calendar to this week's Monday, with weeks starting on Monday, so the first
        // week row starts with that Monday as "MM.dd—".
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        click(report, R.id.week_btn);
        List<String> weeks = period(report, new SimpleDateFormat("MM.dd—").format(monday.getTime()));
        // The week and month page totals must match the end of their first row, the current week
        // or month.
        assertTrue(weeks.get(0).endsWith(total(report, 1)));
        click(report, R.id.month_btn);
        List<String> months = period(report, new SimpleDateFormat("yyyy-MM").format(new Date()));
        assertTrue(months.get(0).endsWith(total(report, 2)));
    }
}
