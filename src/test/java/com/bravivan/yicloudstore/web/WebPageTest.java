/*
 * Opens web pages from the about and income screens and checks each started page's title-bar text
 * and the URL its WebView last loaded, as Robolectric's WebView shadow records it. The report page
 * needs a logged-in store, so its test logs in first and clears started activities, as the share
 * tests do in @Before.
 */
package com.bravivan.yicloudstore.web;

import android.app.Activity;
import android.webkit.WebView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.main.ShopIncomeFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.user.setting.ContactUsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages (agreement, help, report explanation) open their address under their title. */
public class WebPageTest extends AppTestCase {

    private String loaded(Activity page) {
        // The assert is on the fragment the page shows, before reading web_view. Anything other
        // than WebViewFragment fails here rather than on a missing view.
        assertTrue(shown(page) instanceof WebViewFragment);
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void agreementAndHelpPagesOpen() {
        Activity about = open(ContactUsFragment.class, "关于我们", null);
        click(about, R.id.service_agreement_layout);
        Activity page = startNext();
        assertEquals("示例商城服务协议", text(page, R.id.container_navigation_bar_title_text));
        assertEquals(backend.url() + "/desc/yun-serviceAgreement.html", loaded(page));

        click(about, R.id.device_install_dist);
        page = startNext();
        assertEquals("设备安装说明", text(page, R.id.container_navigation_bar_title_text));
        assertEquals(backend.url() + "/component/app/installInstructions.html", loaded(page));
    }

    @Test
    public void reportExplanationCarriesATimeStamp() {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Activity income = open(ShopIncomeFragment.class, "我的收入", null);
        click(income, R.id.iv_income_wh);
        Activity page = startNext();
        assertEquals("说明", text(page, R.id.container_navigation_bar_title_text));
        String url = loaded(page);
        // The URL must end with a numeric timeStamp parameter. The url itself is the failure
        // message.
        assertTrue(url, url.matches(backend.url() + "/html/reportCount/explain\\.html\\?timeStamp=\\d+"));
    }
}
