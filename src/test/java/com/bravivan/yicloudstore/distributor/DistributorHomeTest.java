/*
 * Checks the agent's home screen after login: name and join date, today's sub-store orders, the
 * order badges, income and purse. It also checks the eye toggle that hides income and stores that
 * choice, and that each entry starts the right fragment screen. The screen is closed by the logout
 * broadcast. loginAgent is shared with the other distributor tests as their starting point, and
 * opens reads the fragment name and title from each started intent.
 */
package com.bravivan.yicloudstore.distributor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.distributor.income.IncomeListFragment;
import com.bravivan.yicloudstore.distributor.order.OrderMangeFragment;
import com.bravivan.yicloudstore.distributor.shopkeeper.ShopKeeperListFragment;
import com.bravivan.yicloudstore.money.MoneyHomeFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.user.setting.ContactUsFragment;
import com.bravivan.yicloudstore.user.setting.PersonalDataFragment;
import com.bravivan.yicloudstore.user.setting.SettingCenterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's home in MainActivity. */
public class DistributorHomeTest extends AppTestCase {

    /** Logs the agent in on the login screen; returns the screen the app opens next. */
    static Activity loginAgent() {
        // Logs in and builds the screen that the login starts.
        logIn("13800000002", "agent123");
        return startNext();
    }

    /**
     * Joins the fragment class and the title with "|", so one string comparison checks both.
     */
    private static String opens(Activity home, int id) {
        click(home, id);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getStringExtra("fragmentName") + "|" + next.getStringExtra("fragmentTitle");
    }

    private static String badge(Object badge) {
        // Badge counts are read from the view's content description, not from drawn text.
        return String.valueOf(((View) badge).getContentDescription());
    }

    @Test
    public void homeShowsOrdersIncomePurseAndOpensEachEntry() {
        Activity home = loginAgent();
        waitForText(home, R.id.purse_num_view);
        DistributorFragment f = (DistributorFragment) shown(home);
        assertEquals("李建国", text(home, R.id.main_user_name_view));
        assertTrue(text(home, R.id.main_user_join_date_view).matches("加入时间:\\d{4}-\\d\\d-\\d\\d"));
        // sub-store orders: 3 placed in the last hour (those after midnight count today); 2 to pay, 1 to send, 1 on the way
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        int today = 0;
        for (double daysAgo : new double[]{0.01, 0.02, 0.03}) {
            today += System.currentTimeMillis() - daysAgo * 86400000 > midnight.getTimeInMillis() ? 1 : 0;
        }
        assertEquals("" + today, text(home, R.id.main_transaction_view));
        assertEquals("2|1|1", badge(f.paymentBgView) + "|" + badge(f.deliveryBgView) + "|" + badge(f.deliveredBgView));
        // Income is split across an integer view and a decimal view, joined here with a dot.
        assertEquals("113.10", text(home, R.id.inc_integer) + "." + text(home, R.id.inc_decimal));
        assertEquals("0.00", text(home, R.id.purse_num_view));

        // the eye hides the income, and the choice is kept
        click(home, R.id.show_view);
        assertEquals(View.GONE, home.findViewById(R.id.inc_show_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.inc_hide_view).getVisibility());
        // The default passed is true, so reading false shows the hidden state was written.
        assertFalse(SharedPreferenceUtil.getBooleanContent(home, "incomeShowState", true));
        click(home, R.id.show_view);
        assertEquals(View.VISIBLE, home.findViewById(R.id.inc_show_view).getVisibility());

        assertEquals(MoneyHomeFragment.class.getName() + "|钱袋子", opens(home, R.id.go_purse_view));
        assertEquals(IncomeListFragment.class.getName() + "|我的收入", opens(home, R.id.go_income_view));
        assertEquals(ContactUsFragment.class.getName() + "|关于我们", opens(home, R.id.go_call_view));
        assertEquals(ShopKeeperListFragment.class.getName() + "|我的下级门店", opens(home, R.id.my_lower_store_view));
        assertEquals(SettingCenterFragment.class.getName() + "|设置中心", opens(home, R.id.setting_center_view));
        assertEquals(PersonalDataFragment.class.getName() + "|个人资料", opens(home, R.id.main_user_info_btn));
        assertEquals(OrderMangeFragment.class.getName() + "|下级门店订单", opens(home, R.id.main_order_delivery_btn));
        // The received-orders button opens the order screen with tab position 4 in its arguments.
        click(home, R.id.main_order_received_btn);
        assertEquals(4, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getBundleExtra("fragmentArgs").getInt("tabPosition"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.bravivan.yicloudstore.action_logout"));
        // The logout broadcast must make the home activity finish.
        waitForFinish(home);
    }
}
