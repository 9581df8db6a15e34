/*
 * Covers the settings centre reached from the store home and from the agent home: changing the
 * bound phone, changing the password, logging out, and the about, agreement and address entries.
 * settings logs in with the store marked as already activated, clicks the given home button, and
 * returns both the home and the settings activity, because some tests check that the home finished
 * too. dialogView finds a view inside a shown dialog fragment and is shared with ProfileTest.
 * Phone and password changes are confirmed by logging in again with the new values.
 */
package com.bravivan.yicloudstore.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.AddressMangeFragment;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;
import com.bravivan.yicloudstore.user.setting.AddNewPhoneFragment;
import com.bravivan.yicloudstore.user.setting.ContactUsFragment;
import com.bravivan.yicloudstore.user.setting.ServiceAgreementFragment;
import com.bravivan.yicloudstore.user.setting.SettingCenterFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings centre from both homes. */
public class SettingCenterTest extends AppTestCase {

    /** Logs the store (activated on this phone before) or the agent in and opens the settings from the home. */
    private static Activity[] settings(String phone, int button) {
        // Same activation seed as the other account tests, so the store login lands on its home
        // rather than on the activation screen.
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        Activity home = VerifyWizardTest.login(phone);
        click(home, button);
        Activity settings = startNext();
        assertTrue(shown(settings) instanceof SettingCenterFragment);
        // Index 0 holds the home and index 1 the settings screen.
        return new Activity[]{home, settings};
    }

    static View dialogView(Activity activity, Class<? extends Fragment> type, int id) {
        // Returns the view from the first attached fragment of the given type. When none is shown
        // it throws an AssertionError rather than returning null, so a missing dialog fails the
        // test right at the lookup.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void changeBoundPhoneInTwoSteps() {
        Activity settings = settings("13800000001", R.id.main_setting_btn)[1];
        click(settings, R.id.setting_change_phone);
        Activity old = startNext();
        // The old number is shown masked, keeping its first three and last four digits.
        assertEquals("138****0001", text(old, R.id.change_phone_old));
        click(old, R.id.get_code_ucp);
        waitForToast("发送中，请耐心等待");
        // A wrong code is refused first, so the step passes only with the code the backend issued.
        type(old, R.id.validate_code_value, "000000");
        click(old, R.id.change_phone_next);
        waitForToast("请输入正确的验证码");
        type(old, R.id.validate_code_value, backend.lastSmsCode("13800000001"));
        click(old, R.id.change_phone_next);
        waitForFinish(old);

        Activity add = startNext();
        assertTrue(shown(add) instanceof AddNewPhoneFragment);
        type(add, R.id.add_new_phone, "13900000009");
        click(add, R.id.get_code_anp);
        waitForToast("发送中，请耐心等待");
        type(add, R.id.add_new_code, backend.lastSmsCode("13900000009"));
        click(add, R.id.add_phone_confirm);
        waitForFinish(add);
        // The new number replaces the phone of the in-memory user, and the saved "userInfo"
        // preference carries it too.
        assertEquals("13900000009", AppUser.getUser().getPhone());
        // kept for the next start of the app too
        assertTrue(SharedPreferenceUtil.getStringContent(add, "userInfo", "").contains("13900000009"));

        // Logging in with the new phone and the unchanged password succeeds, which shows the
        // backend moved the account to the new number.
        Activity login = open(LoginFragment.class, "用户登录", null);
        type(login, R.id.phone_pl, "13900000009");
        type(login, R.id.password_pl, "store123");
        click(login, R.id.login_pl);
        waitForToast("登录成功");
    }

    @Test
    public void changePasswordEndsOnLoginScreen() {
        Activity[] screens = settings("13800000001", R.id.main_setting_btn);
        click(screens[1], R.id.setting_change_pwd);
        // The password screen is started for a result. The request code kept here is used below to
        // hand that result back.
        ShadowActivity.IntentForResult request = shadowOf(screens[1]).getNextStartedActivityForResult();
        Activity pwd = start(request.intent);
        type(pwd, R.id.change_pwd_old, "store123");
        type(pwd, R.id.change_pwd_new, "store456");
        type(pwd, R.id.change_pwd_new_confirm, "store457");
        click(pwd, R.id.change_pwd_submit);
        // Mismatched new and confirm values are caught locally before anything reaches the
        // backend.
        assertEquals("两次输入的密码不同", lastToast());
        type(pwd, R.id.change_pwd_old, "wrong123");
        type(pwd, R.id.change_pwd_new_confirm, "store456");
        click(pwd, R.id.change_pwd_submit);
        // With the confirm value corrected, the wrong old password is refused by the backend.
        waitForToast("原密码错误");

        type(pwd, R.id.change_pwd_old, "store123");
        click(pwd, R.id.change_pwd_submit);
        waitForFinish(pwd);
        assertEquals("修改密码成功", lastToast());
        // Success has already finished the home and logged the user out before the settings screen
        // gets its result.
        assertTrue(screens[0].isFinishing());
        assertFalse(AppUser.isLogin());
        // as Android hands the result back (receiveResult would match the later login intent)
        ReflectionHelpers.callInstanceMethod(screens[1], "onActivityResult", ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, shadowOf(pwd).getResultCode()), ClassParameter.from(Intent.class, null));
        // On that result the settings screen finishes too, and the login screen is the next one
        // started.
        assertTrue(screens[1].isFinishing());

        Activity login = startNext();
        assertTrue(shown(login) instanceof LoginFragment);
        type(login, R.id.phone_pl, "13800000001");
        type(login, R.id.password_pl, "store456");
        click(login, R.id.login_pl);
        waitForToast("登录成功");
    }

    @Test
    public void agentLogsOutAndHomeCloses() {
        Activity[] screens = settings("13800000002", R.id.setting_center_view);
        // The address entry is hidden for the agent.
        assertEquals(View.GONE, screens[1].findViewById(R.id.setting_address).getVisibility());
        click(screens[1], R.id.setting_logout);
        // The dialog's negative button is the one that confirms logout: after it the settings
        // screen and the home finish and login opens.
        dialogView(screens[1], TwoButtonDialog.class, R.id.dialog_negative_button).performClick();
        waitForFinish(screens[1]);
        assertTrue(screens[0].isFinishing());
        assertFalse(AppUser.isLogin());
        assertTrue(shown(startNext()) instanceof LoginFragment);
    }

    @Test
    public void aboutPagesAndAddressEntry() {
        Activity settings = settings("13800000001", R.id.main_setting_btn)[1];
        click(settings, R.id.setting_contact_us);
        Activity about = startNext();
        assertTrue(shown(about) instanceof ContactUsFragment);
        assertEquals("V1.0.0", text(about, R.id.version_name));

        click(about, R.id.contact_phone_layout);
        dialogView(about, TwoButtonDialog.class, R.id.dialog_negative_button).performClick();
        // The dial intent is read from the application shadow rather than from the about
        // activity's shadow.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        click(about, R.id.service_agreement_layout);
        Activity agreement = startNext();
        assertEquals("示例商城服务协议", text(agreement, R.id.container_navigation_bar_title_text));
        // Both web pages load from the test backend's base URL: the agreement under /desc and the
        // install instructions under /component/app.
        assertEquals(backend.url() + "/desc/yun-serviceAgreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(about, R.id.device_install_dist);
        Activity install = startNext();
        assertEquals(backend.url() + "/component/app/installInstructions.html",
                shadowOf((WebView) install.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(about, R.id.version_upgrade_layout);
        // The upgrade row leaves the about page open.
        assertFalse(about.isFinishing());

        click(settings, R.id.setting_address);
        // The address entry is started for a result, and starting that intent shows the address
        // management screen.
        assertTrue(shown(start(shadowOf(settings).getNextStartedActivityForResult().intent)) instanceof AddressMangeFragment);

        // nothing opens the agreement screen: by name it shows the about page's entries
        Activity byName = open(ServiceAgreementFragment.class, "服务协议", null);
        assertTrue(texts(byName.getWindow().getDecorView()).contains("检查更新"));
    }
}
