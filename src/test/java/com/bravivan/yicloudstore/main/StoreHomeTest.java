/*
 * Logs the store in and checks the home screen; other tests in the package call login and
 * storeHome to reach the same state. login seeds a preference, logs in with the store's phone and
 * password, and takes the intent the login screen started, which storeHome then starts as an
 * activity. opened clicks one entry and names what it started: fragment class plus title for
 * screens hosted by a fragment, otherwise the activity's class name. The test checks the store's
 * name, join date, income and wallet, then every entry and the camera permission gate on the scan
 * button.
 */
package com.bravivan.yicloudstore.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.camera.CameraActivity;
import com.bravivan.yicloudstore.jicaihui.JiCaiHuiMainFragment;
import com.bravivan.yicloudstore.money.MoneyHomeFragment;
import com.bravivan.yicloudstore.order.OrderMangeFragment;
import com.bravivan.yicloudstore.sales.PurchaseActivity;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.user.setting.PersonalDataFragment;
import com.bravivan.yicloudstore.user.setting.SettingCenterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The store home in MainActivity. */
public class StoreHomeTest extends AppTestCase {

    /** Logs the store in on the login screen; answers the home it starts. */
    static Intent login() {
        // Seeds "logined_users" with "#10001," before logging in; the value is used as given.
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        // Robolectric's getNextStartedActivity takes the intent out of its queue, so the intent
        // from login can be started once; storeHome calls login itself for that reason.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity storeHome() {
        return start(login());
    }

    private static String opened(Activity home, int id) {
        click(home, id);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String fragment = next.getStringExtra("fragmentName");
        // Fragment-hosted screens carry fragmentName and fragmentTitle extras and are reported as
        // "class title"; an empty title, as for JiCaiHuiMainFragment, leaves a trailing space.
        return fragment != null ? fragment + " " + next.getStringExtra("fragmentTitle") : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsStoreIncomeWalletAndOpensEachEntry() {
        Activity home = storeHome();
        waitForText(home, R.id.main_income_money);
        waitForText(home, R.id.purse_num_view);
        assertEquals("幸福便利店", text(home, R.id.main_user_name_view));
        // The store joined 400 days before today; the long literal keeps the 34,560,000,000 ms
        // product from overflowing int.
        String joined = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 400 * 86400000L));
        assertEquals("加入时间:" + joined, text(home, R.id.main_user_join_date_view));
        assertEquals("¥113.40", text(home, R.id.main_income_money));
        assertEquals("¥0.00", text(home, R.id.purse_num_view));

        assertEquals(CommissionFragment.class.getName() + " 分销管理", opened(home, R.id.main_go_sal_view));
        assertEquals(OrderMangeFragment.class.getName() + " 门店零售订单", opened(home, R.id.main_go_order_view));
        assertEquals(MoneyHomeFragment.class.getName() + " 钱袋子", opened(home, R.id.go_purse_view));
        assertEquals(ShopIncomeFragment.class.getName() + " 我的收入", opened(home, R.id.go_income_view));
        assertEquals(SettingCenterFragment.class.getName() + " 设置中心", opened(home, R.id.main_setting_btn));
        assertEquals(JiCaiHuiMainFragment.class.getName() + " ", opened(home, R.id.go_jch_btn));
        assertEquals(PersonalDataFragment.class.getName() + " 门店资料", opened(home, R.id.main_user_info_btn));
        assertEquals(PurchaseActivity.class.getName(), opened(home, R.id.go_shop_btn));
        assertEquals(PurchaseActivity.class.getName(), opened(home, R.id.go_order_btn));

        // Without camera permission the scan button only toasts; once Robolectric grants CAMERA,
        // the same click starts CameraActivity.
        click(home, R.id.main_scan_btn);
        assertEquals("请开启相机权限", lastToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(CameraActivity.class.getName(), opened(home, R.id.main_scan_btn));
    }
}
