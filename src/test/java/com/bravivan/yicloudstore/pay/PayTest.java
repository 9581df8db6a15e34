/*
 * Drives the order pay screen end to end under Robolectric. Each test uses payForOneItem to log
 * in, buy goods 302 now and submit the order. It then clicks pay choices and the confirm button
 * and checks the views, toasts and dialogs that follow. WeChat counts as installed once a package
 * named com.tencent.mm is registered with the shadow package manager. The return from WeChat is
 * played by calling onActivityResult with request 544 on the shown fragment. Only the last test
 * calls backend.setPaid(true), and it does so before the order is made.
 */
package com.bravivan.yicloudstore.pay;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.cart.CartBuyTest;
import com.bravivan.yicloudstore.dialog.OneButtonDialog;
import com.bravivan.yicloudstore.dialog.PasswordDialog;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.goods.GoodsDetailTest;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.money.SetPwdFragment;
import com.bravivan.yicloudstore.sales.ShopListTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment: amount, balance with pay password, card, WeChat H5, ask a friend; unpaid answers, and paid. */
public class PayTest extends AppTestCase {

    /** Buys one 好味来 夹心曲奇 (¥10.00) now and returns the pay screen the order opens. */
    private static Activity payForOneItem() {
        CartBuyTest.login("13800000001");
        Activity goods = GoodsDetailTest.openGoods("302");
        click(goods, R.id.goods_detail_buy);
        // startNext() takes the screen the buy button started and CartBuyTest.submit submits it;
        // the screen it returns is the pay screen every test below works on.
        return CartBuyTest.submit(startNext());
    }

    /**
     * Check marks are compared by the resource id the ImageView's drawable was created from, read
     * through the Robolectric shadow, so tests tell icon_common_gou_hov from icon_common_gou_nor
     * without looking at pixels.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Finds the shown dialog fragment of the given class through GoodsDetailTest.dialog and
     * returns its root view, which content() and the button lookups read.
     */
    private static View dialogView(Activity a, Class<? extends android.support.v4.app.DialogFragment> type) {
        return GoodsDetailTest.dialog(a, type).getView();
    }

    /**
     * Reads the dialog_content text inside a dialog's view; the one- and two-button dialogs are
     * checked by this message.
     */
    private static String content(View dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    @Test
    public void payShowsAmountAndWeChatIsAnsweredUnpaid() {
        Activity pay = payForOneItem();
        // The single item's 10.00 shows both as the total and as the bracketed figure, while
        // pay_amount reads 0.00.
        assertEquals("¥10.00", text(pay, R.id.pay_total_money_view));
        assertEquals("（10.00元）", text(pay, R.id.pay_num_view));
        assertEquals("0.00元", text(pay, R.id.pay_amount));
        // WeChat is the preselected way: its image already carries the hov check mark before any
        // click.
        assertEquals(R.mipmap.icon_common_gou_hov, icon(pay, R.id.pay_wx_image));

        // With no WeChat package installed, confirm stops at a one-button dialog and the screen
        // stays.
        click(pay, R.id.pay_confirm);
        assertEquals("您还没有安装微信，请先下载微信客户端", content(dialogView(pay, OneButtonDialog.class)));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        click(pay, R.id.pay_confirm);
        // While the WeChat request is under way confirm is disabled; the assertions after the
        // result show it enabled again.
        assertFalse(pay.findViewById(R.id.pay_confirm).isEnabled());
        // back from WeChat (request 544), the screen asks the pay host for the state
        shown(pay).onActivityResult(544, Activity.RESULT_OK, null);
        // An unpaid state ends in a toast, re-enables confirm and leaves the screen open for
        // another choice.
        waitForToast("取消支付");
        assertTrue(pay.findViewById(R.id.pay_confirm).isEnabled());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void leavingThePayPageWhileItAsksForTheStateEndsTheAsking() {
        Activity pay = payForOneItem();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        click(pay, R.id.pay_confirm);
        // back from WeChat with the network down: the state is asked for again in 2 s
        network(false);
        shown(pay).onActivityResult(544, Activity.RESULT_OK, null);
        // settle lets the first, failing state request run, so the retry is pending before the
        // screen is left.
        settle();
        pay.onBackPressed();
        // Pause, stop and destroy are driven by hand through Instrumentation, so the teardown
        // callbacks run inside the test.
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        android.callActivityOnPause(pay);
        android.callActivityOnStop(pay);
        android.callActivityOnDestroy(pay);
        // Idling 1 s stays short of the 2 s retry. A next scheduled time of zero means the main
        // looper holds no task, so the retry was removed, not merely not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void balanceCardAndFriendAreRefusedWhileUnpaid() {
        Activity pay = payForOneItem();
        // Unpaid, the balance choice is refused with a toast and its check mark stays on the nor
        // icon.
        click(pay, R.id.pay_xj_layout);
        assertEquals("余额不足，请选择其他支付方式！", lastToast());
        assertEquals(R.mipmap.icon_common_gou_nor, icon(pay, R.id.pay_xj_image));

        // The card choice is accepted, but confirm first asks for a pay password to be set.
        click(pay, R.id.pay_kj_layout);
        click(pay, R.id.pay_confirm);
        assertEquals("请先设置支付密码", content(dialogView(pay, TwoButtonDialog.class)));

        // Ask-a-friend changes the tip text. With WeChat absent it reports by toast, not by the
        // OneButtonDialog the plain WeChat choice shows.
        click(pay, R.id.pay_wx_another_layout);
        assertEquals("找好友代付", text(pay, R.id.tv_pay_tips));
        click(pay, R.id.pay_confirm);
        assertEquals("未安装微信", lastToast());
    }

    @Test
    public void paidBalanceWithPayPasswordReachesSuccessAndHome() {
        // The paid flag is set before payForOneItem, ahead of every request this test causes.
        backend.setPaid(true);
        Activity pay = payForOneItem();
        click(pay, R.id.pay_xj_layout);
        assertEquals(R.mipmap.icon_common_gou_hov, icon(pay, R.id.pay_xj_image));
        click(pay, R.id.pay_confirm);
        // A balance confirm without a pay password opens the two-button dialog; its positive
        // button starts the set-password screen read by startNext.
        dialogView(pay, TwoButtonDialog.class).findViewById(R.id.dialog_positive_button).performClick();
        Activity setPwd = startNext();
        assertTrue(shown(setPwd) instanceof SetPwdFragment);
        // A code is requested first so backend.lastSmsCode has one for this phone number; the same
        // six characters go into both password fields.
        click(setPwd, R.id.get_code_mps);
        type(setPwd, R.id.set_pwd_value, "123456");
        type(setPwd, R.id.set_pwd_confirm_value, "123456");
        type(setPwd, R.id.set_pwd_code_value, backend.lastSmsCode("13800000001"));
        click(setPwd, R.id.set_pwd_confirm);
        waitForToast("设置支付密码成功");

        click(pay, R.id.pay_confirm);
        // the password asked for while the screen turns is asked again on the turned screen
        dialogView(pay, PasswordDialog.class);
        pay = ShopListTest.turn(pay);
        assertNull(ShopListTest.dialogOver(pay, PasswordDialog.class));
        // After the turn, balance is chosen again and confirm reopens the password dialog on the
        // new activity.
        click(pay, R.id.pay_xj_layout);
        click(pay, R.id.pay_confirm);
        View keys = dialogView(pay, PasswordDialog.class);
        // Six key presses, one per input id, match the six-character password set above; after
        // them the pay screen finishes.
        for (int key : new int[]{R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4, R.id.input_5, R.id.input_6}) {
            keys.findViewById(key).performClick();
        }
        waitForFinish(pay);
        // The next started screen shows PaySuccessFragment; back_to_home finishes it and starts
        // MainActivity.
        Activity done = startNext();
        assertTrue(shown(done) instanceof PaySuccessFragment);
        assertEquals("付款成功", text(done, R.id.container_navigation_bar_title_text));
        click(done, R.id.back_to_home);
        assertTrue(done.isFinishing());
        assertTrue(startNext() instanceof MainActivity);
    }
}
