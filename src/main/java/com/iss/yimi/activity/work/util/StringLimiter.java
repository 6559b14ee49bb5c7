/*
 * Shortens display strings to per-field maximum lengths, which are defined as public constants of
 * this class, and ends a shortened string with an ellipsis. truncateByConfig finds the limit by
 * constant name through ConstantMapper, which caches one constant map per class.
 */
package com.iss.yimi.activity.work.util;

import com.iss.yimi.util.StringUtils;

public class StringLimiter {
    public static final String COMPANY_NAME_KEY = "COMPANY_NAME";
    public static final String JOB_NAME_KEY = "JOB_NAME";
    public static final String RECRUITMENT_NAME_KEY = "RECRUITMENT_NAME";

    public static final int COMPANY_MAX_LENGTH = 6;
    public static final int JOB_MAX_LENGTH = 7;
    public static final int RECRUITMENT_MAX_LENGTH = 5;

    private static String ELLIPSIS = "…";

    /**
     * Truncates the value to the limit found under the given constant name of
     * this class; the value is left as is if no numeric limit is found.
     */
    public static String truncateByConfig(final String value, String configKey) {
        String ret = "";
        if (StringUtils.isBlank(value)) {
            return ret;
        }
        ret = value;
        try {
            ConstantMapper mapper = ConstantMapper.of(StringLimiter.class);
            int expectLength;
            // The key must name a numeric constant such as COMPANY_MAX_LENGTH, and case does not
            // matter. Any other key makes getInt throw, and the catch below returns the value
            // unchanged.
            expectLength = mapper.getInt(configKey);
            if (value.length() > expectLength) {
                // The ellipsis takes the last slot, so the result is exactly the limit long: with
                // a limit of 6, ABCDEFGH becomes ABCDE….
                ret = value.substring(0, expectLength - 1);
                ret += ELLIPSIS;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    private static String truncate(final String value, final int maxLength) {
        String ret = "";
        if (StringUtils.isBlank(value)) {
            return ret;
        }
        ret = value;
        if (value.length() > maxLength) {
            ret = value.substring(0, maxLength - 1);
            ret += ELLIPSIS;
        }
        return ret;
    }

}
