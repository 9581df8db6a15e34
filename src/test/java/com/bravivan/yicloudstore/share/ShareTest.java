/*
 * Exercises the share dialog from three places: goods detail, the commission invite and an unpaid
 * order. Each test checks the Intent handed to WeChat: its action or package, subject, and the
 * link at the end of EXTRA_TEXT. The static helpers find the shown ShareDialog, click a view by
 * its exact text and register the WeChat package, and ShareQrTest reuses them. Without that
 * package, a share only toasts and starts nothing.
 */
package com.bravivan.yicloudstore.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.main.CommissionFragment;
import com.bravivan.yicloudstore.order.OrderMangeFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing goods, inviting distributors and asking a friend to pay: the channels and the hand-over to WeChat. */
public class ShareTest extends AppTestCase {

    @Before
    public void logIn() {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The share dialog shown by the activity. */
    static ShareDialog dialog(Activity activity) {
        // Only an added ShareDialog counts, so a dismissed one still listed by the manager gives
        // null. The not-installed case asserts that null.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareDialog && f.isAdded()) {
                return (ShareDialog) f;
            }
        }
        return null;
    }

    /** Clicks the shown view with the text, or its nearest clickable parent. */
    static void tap(View root, String text) {
        // find() gives null when no view has exactly that text, and the loop then throws. The walk
        // stops at the first ancestor with a click listener; if none has one, it ends in an
        // exception rather than a quiet miss.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * Depth-first with children in index order, so the first match in layout order wins. The full
     * text must be equal, so a label that only contains the words does not match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void installWeChat() {
        // Robolectric's package manager then reports "com.tencent.mm" as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void shareGoodsToWeChatOnceInstalled() {
        Bundle args = new Bundle();
        args.putString("goodsId", "301");
        Activity detail = open(GoodsDetailFragment.class, "", args);
        click(detail, R.id.goods_detail_share);
        View sheet = dialog(detail).getView();
        assertEquals(Arrays.asList("分享至：", "微信好友", "朋友圈", "面对面分享", "取消"), texts(sheet));

        // Without the package, the tap shows the not-installed toast, closes the sheet and starts
        // no activity.
        tap(sheet, "微信好友");
        assertEquals("未安装微信", lastToast());
        assertNull(dialog(detail));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        installWeChat();
        click(detail, R.id.goods_detail_share);
        tap(dialog(detail).getView(), "微信好友");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("好味来 苏打饼干 400g", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // (?s) lets .* cross newlines, so only the text's last line has to be the goods link. The
        // text itself is the failure message.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT)
                .matches("(?s).*\nhttp://shop\\.example/share\\.html\\?timeStamp=\\d+&resType=3&id=301&storeId=\\d+"));
    }

    @Test
    public void inviteDistributorsOffersPosterAndSendsTheInvitation() {
        installWeChat();
        Activity commission = open(CommissionFragment.class, "分销管理", null);
        click(commission, R.id.iv_yq_hy);
        View sheet = dialog(commission).getView();
        assertEquals(Arrays.asList("分享给好友成为微店主", "微信好友", "朋友圈", "生成海报", "面对面分享", "取消"), texts(sheet));

        tap(sheet, "朋友圈");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // Moments shows the invitation text as the title
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("张晓峰  邀请您成为"));
        // The text carries the same store link parameters as the poster QR: resType=2 and storeId
        // 20001.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("resType=2&storeId=20001"));
    }

    @Test
    public void askAFriendToPayAnUnpaidOrder() {
        installWeChat();
        Bundle args = new Bundle();
        // Tab 1 is the second tab of the order screen.
        args.putInt("tabPosition", 1);
        Activity orders = open(OrderMangeFragment.class, "门店零售订单", args);
        // Searching from the decor view clicks the first "找人代付" found anywhere in the window.
        tap(orders.getWindow().getDecorView(), "找人代付");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("请帮我付款吧~", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // the return page's link is the one backUrl value and keeps the order, name and amount
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the text after the last newline. When there is none, lastIndexOf gives -1
        // and +1 makes it the whole text.
        Uri link = Uri.parse(text.substring(text.lastIndexOf('\n') + 1));
        assertEquals(Collections.singleton("backUrl"), link.getQueryParameterNames());
        // getQueryParameter returns the decoded backUrl value, which is then parsed as a URI of
        // its own.
        Uri back = Uri.parse(link.getQueryParameter("backUrl"));
        assertEquals("/helpPay.html", back.getPath());
        assertEquals("YD0006", back.getQueryParameter("orderid"));
        assertEquals("张晓峰", back.getQueryParameter("name"));
        assertEquals("29.90", back.getQueryParameter("amount"));
    }
}
