/*
 * Checks form input by length and simple character rules, and shows a toast when a check fails.
 * Each is-check returns true when the input passes and shows the caller's error text, or a
 * built-in message when error is empty. isEmpty works the other way round: it returns true when
 * the content is missing.
 */
package com.bravivan.yicloudstore.tools;

import android.text.TextUtils;

public class InputCheckUtil {
    /**
     * 校验输入的手机号是否正确
     */
    public static boolean isPhoneNumber(String phone, String error) {
        // Only the length (exactly 11) and a leading "1" are tested; the other characters are not
        // looked at.
        boolean check = !TextUtils.isEmpty(phone) && phone.length() == 11 && phone.startsWith("1");
        if (!check) {
            ToastUtil.show(TextUtils.isEmpty(error)?"请输入正确的手机号":error);
        }
        return check;
    }

    /**
     * 校验输入的身份证号是否正确
     */
    public static boolean isIdCard(String idCard, String error) {
        // Only the length is tested: any 18 characters pass.
        boolean check = !TextUtils.isEmpty(idCard) && idCard.length() == 18;
        if (!check) {
            ToastUtil.show(TextUtils.isEmpty(error)?"请输入18位身份证号码":error);
        }
        return check;
    }

    /**
     * 校验验证码
     */
    public static boolean isRightSmsCode(String smsCode, String error) {
        boolean check = !TextUtils.isEmpty(smsCode) && smsCode.length() == 6;
        if (!check) {
            ToastUtil.show(TextUtils.isEmpty(error)?"请输入正确的验证码":error);
        }
        return check;
    }

    /**
     * 校验密码
     * 密码长度6-16个字符
     * 须包含数字或字母
     */
    public static boolean isRightPwd(String password, String error) {
        boolean check = false;
        if (!TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 16) {
            boolean hasChar = false, hasNumber = false;
            for (int i = 0, l = password.length(); i < l; i++) {
                char c = password.charAt(i);
                // 65–90 and 97–122 are 'A'–'Z' and 'a'–'z', and 48–57 is '0'–'9'; any other
                // character sets neither flag and does not make the check fail.
                if ((c >= 65 && c <= 90) || (c >= 97 && c <= 122)) {
                    hasChar = true;
                    continue;
                }
                if (c >= 48 && c <= 57) {
                    hasNumber = true;
                    continue;
                }
            }
            if (hasChar || hasNumber) {
                check = true;
            }
        }
        if (!check) {
            ToastUtil.show(TextUtils.isEmpty(error)?"登录格式6-16个字符，必须数字和字母的组合":error);
        }
        return check;
    }

    /**
     * 非空判断
     */
    public static boolean isEmpty(String content, String error){
        // The toast shows error exactly as given, with no default message, and a true result means
        // the field failed the check.
        if (TextUtils.isEmpty(content)){
            ToastUtil.show(error);
            return true;
        }else {
            return false;
        }
    }
}
