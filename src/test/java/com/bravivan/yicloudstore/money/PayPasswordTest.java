/*
 * Walks the pay password menu from the wallet: set, change and recover, each its own screen that
 * needs an SMS code sent first and read back from the backend by the store's phone. The first test
 * runs the three flows in that order, since change needs the password set just before; each screen
 * finishes on success. The second test steps through the client-side refusals one at a time, then
 * a wrong code refused by the backend, then a wrong old password on change.
 */
package com.bravivan.yicloudstore.money;

import android.app.Activity;

import com.bravivan.yicloudstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pay password (密码管理): set, change, recover with an SMS code. */
public class PayPasswordTest extends WalletCase {

    private static final String PHONE = "13800000001";

    private Activity menu() {
        click(wallet(), R.id.pwd_manage_layout);
        return next();
    }

    /**
     * Waits for the success toast so the backend holds the code before lastSmsCode reads it.
     */
    private void sendCode(Activity screen, int button) {
        click(screen, button);
        waitForToast("验证码发送成功，请注意查收短信");
    }

    @Test
    public void setChangeAndRecoverThePayPassword() {
        Activity menu = menu();
        click(menu, R.id.pwd_change_layout);
        Activity set = next();
        assertEquals("设置支付密码", text(set, R.id.container_navigation_bar_title_text));
        assertEquals(PHONE, text(set, R.id.set_phone_value));
        sendCode(set, R.id.get_code_mps);
        type(set, R.id.set_pwd_value, "123456");
        type(set, R.id.set_pwd_confirm_value, "123456");
        type(set, R.id.set_pwd_code_value, backend.lastSmsCode(PHONE));
        click(set, R.id.set_pwd_confirm);
        waitForToast("设置支付密码成功");
        assertTrue(set.isFinishing());

        // The change needs the old password 123456 just set, and has its own code button.
        click(menu, R.id.pwd_change_layout);
        Activity change = next();
        assertEquals("修改支付密码", text(change, R.id.container_navigation_bar_title_text));
        sendCode(change, R.id.get_code_mpc);
        type(change, R.id.change_pwd_old_value, "123456");
        type(change, R.id.change_pwd_new_value, "234567");
        type(change, R.id.change_pwd_new_confirm_value, "234567");
        type(change, R.id.change_pwd_code_value, backend.lastSmsCode(PHONE));
        click(change, R.id.change_pwd_commit);
        waitForToast("修改支付密码成功，请使用新支付密码进行交易");
        assertTrue(change.isFinishing());

        click(menu, R.id.pwd_find_layout);
        Activity find = next();
        assertEquals("找回支付密码", text(find, R.id.container_navigation_bar_title_text));
        assertEquals(PHONE, text(find, R.id.find_pwd_phone));
        sendCode(find, R.id.get_code_mpf);
        type(find, R.id.find_pwd_new_value, "345678");
        type(find, R.id.find_pwd_new_confirm_value, "345678");
        type(find, R.id.find_pwd_code_value, backend.lastSmsCode(PHONE));
        click(find, R.id.find_pwd_commit);
        waitForToast("找回支付密码成功，请使用新支付密码进行交易");
        assertTrue(find.isFinishing());
    }

    @Test
    public void badInputWrongCodeAndWrongOldPasswordAreRefused() {
        Activity menu = menu();
        // With no password set yet, the find entry opens the set screen, whose field ids the test
        // then uses.
        click(menu, R.id.pwd_find_layout);
        Activity set = next();
        type(set, R.id.set_pwd_value, "12345");
        click(set, R.id.set_pwd_confirm);
        // Each click shows one message and each fix moves on to the next: length of six digits,
        // empty confirm, mismatch, then code format.
        assertEquals("请输入6位数字支付密码", lastToast());
        type(set, R.id.set_pwd_value, "123456");
        click(set, R.id.set_pwd_confirm);
        assertEquals("确认密码不能为空", lastToast());
        type(set, R.id.set_pwd_confirm_value, "123457");
        click(set, R.id.set_pwd_confirm);
        assertEquals("两次输入的支付密码不相同", lastToast());
        type(set, R.id.set_pwd_confirm_value, "123456");
        // A two-digit code is refused on the screen, while a six-digit wrong code passes that
        // check and is refused by the backend with 验证码错误.
        type(set, R.id.set_pwd_code_value, "12");
        click(set, R.id.set_pwd_confirm);
        assertEquals("请输入正确的验证码", lastToast());
        sendCode(set, R.id.get_code_mps);
        String code = backend.lastSmsCode(PHONE);
        // Picks a six-digit code certain to differ from the sent one: "000000", or "000001" when
        // the sent code is "000000".
        type(set, R.id.set_pwd_code_value, code.equals("000000") ? "000001" : "000000");
        click(set, R.id.set_pwd_confirm);
        waitForToast("验证码错误");
        type(set, R.id.set_pwd_code_value, code);
        click(set, R.id.set_pwd_confirm);
        waitForFinish(set);

        click(menu, R.id.pwd_change_layout);
        Activity change = next();
        sendCode(change, R.id.get_code_mpc);
        // A wrong old password with a valid code is refused and the screen stays open.
        type(change, R.id.change_pwd_old_value, "654321");
        type(change, R.id.change_pwd_new_value, "234567");
        type(change, R.id.change_pwd_new_confirm_value, "234567");
        type(change, R.id.change_pwd_code_value, backend.lastSmsCode(PHONE));
        click(change, R.id.change_pwd_commit);
        waitForToast("原支付密码错误");
        assertTrue(!change.isFinishing());
    }
}
