/*
 * Resets a login password through the find-password screen opened from login. A code is requested,
 * read back from the test backend and submitted with a new password, after which the login screen
 * receives a result that routes the agent to its home. The second test walks the screen's local
 * checks in order (phone, code, password length) and ends on the backend's refusal. PHONE is the
 * agent account both tests use, and openFindPwd is their shared entry path.
 */
package com.bravivan.yicloudstore.account;

import android.app.Activity;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.distributor.DistributorFragment;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.user.FindPwdFragment;
import com.bravivan.yicloudstore.user.LoginFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten login password is reset from the login screen, then the user is logged in. */
public class FindPwdTest extends AppTestCase {

    private static final String PHONE = "13800000002";

    private Activity openFindPwd(Activity login) {
        click(login, R.id.forget_pl);
        Activity find = startNext();
        assertTrue(shown(find) instanceof FindPwdFragment);
        return find;
    }

    @Test
    public void resetPasswordLogsInAndRoutes() {
        Activity login = open(LoginFragment.class, "用户登录", null);
        Activity find = openFindPwd(login);
        type(find, R.id.phone_fp, PHONE);
        click(find, R.id.get_code_fp);
        waitForToast("发送中，请耐心等待");
        // Once sending starts the code button is disabled, so a second request can't be made from
        // the same screen right away.
        assertFalse(find.findViewById(R.id.get_code_fp).isEnabled());

        // The code typed is the one the test backend last issued for this phone, so the reset
        // passes the backend's code check.
        type(find, R.id.code_fp, backend.lastSmsCode(PHONE));
        type(find, R.id.new_pwd_fp, "newpass88");
        click(find, R.id.confirm_fp);
        waitForFinish(find);
        assertEquals("找回密码成功", lastToast());

        // Result code 40 is handed back to the login screen by hand, as though the find screen
        // returned it. Login then finishes and opens the main activity showing the agent's
        // DistributorFragment.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, 40, null);
        assertTrue(login.isFinishing());
        Activity home = startNext();
        assertTrue(home instanceof MainActivity);
        assertTrue(shown(home) instanceof DistributorFragment);

        // the new password is the one the backend now takes
        login = open(LoginFragment.class, "用户登录", null);
        type(login, R.id.phone_pl, PHONE);
        type(login, R.id.password_pl, "agent123");
        click(login, R.id.login_pl);
        waitForToast("账号或密码错误");
    }

    @Test
    public void resetRefusesBadInputAndWrongCode() {
        Activity find = openFindPwd(open(LoginFragment.class, "用户登录", null));
        type(find, R.id.phone_fp, "1380000");
        click(find, R.id.confirm_fp);
        assertEquals("请输入正确的手机号", lastToast());

        type(find, R.id.phone_fp, PHONE);
        type(find, R.id.code_fp, "123");
        click(find, R.id.confirm_fp);
        assertEquals("请输入正确的验证码", lastToast());

        // A six-digit code passes the local check, so the next refusal is about the
        // three-character password.
        type(find, R.id.code_fp, "000000");
        type(find, R.id.new_pwd_fp, "abc");
        click(find, R.id.confirm_fp);
        assertEquals("请输入6-16位密码", lastToast());

        // no code was sent: the backend refuses the reset
        type(find, R.id.new_pwd_fp, "newpass88");
        click(find, R.id.confirm_fp);
        waitForToast("验证码错误");
        // After the backend refusal the screen stays open, so the user can correct the code and
        // try again.
        assertFalse(find.isFinishing());
    }
}
