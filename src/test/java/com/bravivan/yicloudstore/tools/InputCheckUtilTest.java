/*
 * Calls InputCheckUtil's static checks directly under Robolectric, which records toasts so the
 * latest toast text can be read back through ShadowToast. Each check returns a boolean. On failure
 * it shows the given text, or, where that is null, a message of its own, as the password and phone
 * cases show.
 */
package com.bravivan.yicloudstore.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input checks of the login, password, phone and SMS screens. */
@RunWith(RobolectricTestRunner.class)
public class InputCheckUtilTest {

    @Test
    public void passwordNeedsSixToSixteenCharsWithALetterOrDigit() {
        assertTrue(InputCheckUtil.isRightPwd("abcdef", null));
        assertTrue(InputCheckUtil.isRightPwd("123456", null));
        // Six characters, but not a single letter or digit.
        assertFalse(InputCheckUtil.isRightPwd("!!!!!!", "bad"));
        assertEquals("bad", ShadowToast.getTextOfLatestToast());
        assertFalse(InputCheckUtil.isRightPwd("abc12", null));
        // 17 characters, one over the upper bound of 16.
        assertFalse(InputCheckUtil.isRightPwd("abcdefghij1234567", null));
        assertEquals("登录格式6-16个字符，必须数字和字母的组合", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneIdCardAndSmsCodeChecks() {
        assertTrue(InputCheckUtil.isPhoneNumber("13800000001", null));
        assertFalse(InputCheckUtil.isPhoneNumber("23800000001", null));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(InputCheckUtil.isIdCard("1234", null));
        assertTrue(InputCheckUtil.isRightSmsCode("123456", null));
        assertFalse(InputCheckUtil.isRightSmsCode("12345", null));
    }

    @Test
    public void isEmptyIsTrueForEmptyInputAndShowsTheGivenText() {
        assertTrue(InputCheckUtil.isEmpty("", "请输入账号"));
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertFalse(InputCheckUtil.isEmpty("x", "请输入账号"));
    }
}
