package com.iss.yimi.util;

/**
 * The short name some screens use for StringUtils; isBlank comes from there and isEmpty is
 * StringUtils.isEmptyString (null, blank or the text "null").
 */
public class StringUtil extends StringUtils {

    public static boolean isEmpty(String str) {
        return isEmptyString(str);
    }
}
