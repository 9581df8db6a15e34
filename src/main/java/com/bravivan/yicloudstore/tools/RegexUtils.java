package com.bravivan.yicloudstore.tools;

import java.util.regex.Pattern;

public class RegexUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD_18 =
            Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    private static final Pattern POSTCODE = Pattern.compile("^\\d{6}$");

    /**
     * An 11-digit mainland mobile number: 1, then 3-9, then nine digits.
     */
    public static boolean isMobileExact(CharSequence input) {
        return input != null && MOBILE.matcher(input).matches();
    }

    /**
     * An 18-character resident ID: area, birth date, sequence, check digit or X.
     */
    public static boolean isIDCard18(CharSequence input) {
        return input != null && ID_CARD_18.matcher(input).matches();
    }

    public static boolean checkPostcode(String input) {
        return input != null && POSTCODE.matcher(input).matches();
    }

    /**
     * "13812345678" -> "138****5678"; other lengths are returned as they are.
     */
    public static String phoneHide(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
