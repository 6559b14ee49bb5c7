package com.iss.yimi.util;

import java.util.regex.Pattern;

/**
 * Mobile numbers are 11 digits starting with 1, e.g. "13800138000". The three names are the
 * names the callers use for this one rule.
 */
public class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isMobile(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    public static boolean isValid(String number) {
        return isMobile(number);
    }

    public static boolean isValidMobile(String number) {
        return isMobile(number);
    }
}
