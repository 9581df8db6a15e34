/*
 * Runs the paid opening of a sub-store: ConfirmStoreInfoPayFragment opens with the store fields,
 * and the WeChat button is pressed first without and then with a WeChat package installed.
 * payInWeChat plays the page's request to WeChat and WeChat's return to the screen. The
 * LastWebView shadow, registered through Config, records the WebView that loaded the payment page
 * so the helper can drive its WebViewClient. The backend answers unpaid first and paid after
 * setPaid(true), so one test covers the retry and the success screen.
 */
package com.bravivan.yicloudstore.distributor;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.distributor.shopkeeper.ConfirmStoreInfoPayFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paid opening of a sub-store: the WeChat H5 payment of the opening fee. */
@Config(shadows = AddStorePayTest.LastWebView.class)
public class AddStorePayTest extends AppTestCase {

    /** Keeps the last WebView that loaded a page (the payment's WebView is not on screen). */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static, so it holds the most recent WebView across shadow instances; each loadUrl
         * overwrites it.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The normal shadow behaviour runs first, so getLastLoadedUrl still reports the page.
            super.loadUrl(url);
            last = real;
        }
    }

    /** The payment page asks WeChat to pay (as its script does); WeChat comes back to the screen. */
    private static void payInWeChat(Activity pay) {
        WebView web = LastWebView.last;
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, url);
        // The WeChat link is the value after the wxPayUrl= parameter; adding 9, the length of
        // "wxPayUrl=", skips the name. The client must claim that link, and it then starts WeChat
        // for a result.
        assertTrue(client.shouldOverrideUrlLoading(web, url.substring(url.indexOf("wxPayUrl=") + 9)));
        ShadowActivity.IntentForResult wechat = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("weixin", wechat.intent.getData().getScheme());
        // A cancelled result with no data is what comes back from WeChat here; the screen's
        // reaction then depends on the backend's answer.
        shadowOf(pay).callOnActivityResult(wechat.requestCode, Activity.RESULT_CANCELED, null);
        settle();
    }

    @Test
    public void openingFeeIsPaidByWeChatH5() {
        DistributorHomeTest.loginAgent();
        Bundle args = new Bundle();
        for (String[] kv : new String[][]{{"storeName", "新开便利店"}, {"storeLinkman", "赵六"}, {"serviceCell", "0755-12345678"},
                {"detailAddress", "学府路1号"}, {"county", "440305001"}, {"realName", "赵六"}, {"cellCode", "13912345678"},
                {"cardCode", "44030519900101123X"}, {"businessLicense", "91440300MA5F000099"}, {"commonStoreCost", "100.00"}}) {
            args.putString(kv[0], kv[1]);
        }
        Activity pay = open(ConfirmStoreInfoPayFragment.class, "确认门店信息", args);
        assertEquals("¥100.00", text(pay, R.id.tv_open_amount));
        // no WeChat on the phone
        click(pay, R.id.wx_pay);
        // The notice is read as the second fragment of the activity, after the screen's own
        // fragment.
        DialogFragment notice = (DialogFragment) ((FragmentActivity) pay).getSupportFragmentManager().getFragments().get(1);
        assertEquals("您还没有安装微信，请先下载微信客户端", texts(notice.getDialog().getWindow().getDecorView()).get(0));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's package name makes the install check pass.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        click(pay, R.id.wx_pay);
        assertTrue(((FragmentActivity) pay).getSupportFragmentManager().findFragmentByTag("loading").isAdded());
        // the billing stand-in answers unpaid: the polling ends and the payment can be tried again
        payInWeChat(pay);
        assertEquals("取消支付", lastToast());
        assertTrue(pay.findViewById(R.id.wx_pay).isEnabled());
        // Duration.ZERO as the next scheduled time means nothing is left queued on the main
        // looper, so no polling remains after the unpaid answer.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertNull(((FragmentActivity) pay).getSupportFragmentManager().findFragmentByTag("loading"));

        backend.setPaid(true);
        click(pay, R.id.wx_pay);
        payInWeChat(pay);
        Activity done = startNext();
        assertEquals("门店“新开便利店”账号已开通", text(done, R.id.tv_store_name));
    }
}
