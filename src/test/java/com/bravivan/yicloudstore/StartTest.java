/*
 * Runs the app's start under Robolectric against the test backend: the splash countdown and its
 * skip button, login for a store account and an agent account leading to MainActivity with
 * different home fragments, and the refusals for missing or wrong input. Each test begins with
 * AppTestCase's fresh backend and a cleared user. Activities the app starts are created with
 * startNext, as Android would create them.
 */
package com.bravivan.yicloudstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravivan.yicloudstore.activity.SplashActivity;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.distributor.DistributorFragment;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.main.MainFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.user.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, login, and the two homes. */
public class StartTest extends AppTestCase {

    @Test
    public void splashCountsDownToLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // At 2.5 s nothing is started yet; one more second, 3.5 s in all, passes the end of the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        Activity next = startNext();
        assertTrue(next instanceof ContainerActivity);
        assertTrue(shown(next) instanceof LoginFragment);
    }

    @Test
    public void splashShowsSkipAndKeepsItsPaceAcrossAResume() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        SplashActivity splash = controller.get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_jump).getVisibility());
        // The skip label counts the seconds left, starting at 3.
        assertEquals("跳过 3", text(splash, R.id.splash_jump));

        // the user leaves the app for a moment and comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The user leaves at 1.2 s and comes back; after 1.3 s more, 2.5 s in all, the label reads
        // 1, so the time away counted towards the countdown.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("跳过 1", text(splash, R.id.splash_jump));
        assertFalse(splash.isFinishing());

        // Skipping opens login before the last second ends; the null check shows the countdown
        // does not start a second screen as well.
        click(splash, R.id.splash_jump);
        assertTrue(shown(startNext()) instanceof LoginFragment);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Types the phone and password on a new login screen and taps login, without waiting: a refused login stays on it. */
    private Activity tapLogin(String phone, String password) {
        // Unlike logIn this does not wait for the screen to finish, so a refused login can be
        // checked on it.
        Activity activity = open(LoginFragment.class, "用户登录", null);
        type(activity, R.id.phone_pl, phone);
        type(activity, R.id.password_pl, password);
        click(activity, R.id.login_pl);
        return activity;
    }

    @Test
    public void storeLogsInToStoreHome() {
        // the store's device was activated on this phone before
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        // logIn waits until the login screen finishes, so the success toast is already shown.
        logIn("13800000001", "store123");
        assertEquals("登录成功", lastToast());

        Activity home = startNext();
        assertTrue(home instanceof MainActivity);
        assertTrue(shown(home) instanceof MainFragment);
        // The income arrives by a request after the home opens, so the test waits for the text
        // before reading it.
        waitForText(home, R.id.main_income_money);
        assertEquals("幸福便利店", text(home, R.id.main_user_name_view));
        // Values from the test backend's data for this account.
        assertEquals("¥113.40", text(home, R.id.main_income_money));
    }

    @Test
    public void agentLogsInToDistributorHome() {
        // The agent account needs no stored device list here and lands on the distributor home.
        logIn("13800000002", "agent123");
        Activity home = startNext();
        assertTrue(home instanceof MainActivity);
        assertTrue(shown(home) instanceof DistributorFragment);
    }

    @Test
    public void loginIsRefusedWithWrongOrMissingInput() {
        // Missing input is refused at once, so lastToast can be read straight away; the wrong
        // password needs waitForToast because the refusal comes from the backend.
        Activity activity = tapLogin("", "store123");
        assertEquals("请输入账号", lastToast());

        activity = tapLogin("13800000001", "");
        assertEquals("请输入密码", lastToast());

        activity = tapLogin("13800000001", "wrong99");
        waitForToast("账号或密码错误");
        // A refused login leaves the login screen open.
        assertTrue(!activity.isFinishing());
    }
}
