package com.iss.yimi.util;

public class NumberUtil {

    /**
     * Returns 0 when the text is null or not a number.
     */
    public static float parseFloat(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
