package com.iss.yimi.work;

import com.iss.yimi.activity.work.util.ConstantMapper;
import com.iss.yimi.activity.work.util.FilterUtils;
import com.iss.yimi.activity.work.util.StringLimiter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the work screens rest on: a job's age/sex/education requirements and name shortening. */
public class WorkRulesTest {

    @Test
    public void ageRangesMatchInclusivelyInEitherOrder() {
        assertTrue(FilterUtils.matchesRange("18-40岁", 18));
        assertTrue(FilterUtils.matchesRange("40-18", 40));
        assertFalse(FilterUtils.matchesRange("18-40", 41));
        assertTrue(FilterUtils.matchesRange("不限", 70));
        assertTrue(FilterUtils.matchesRange("25", 25));
        assertFalse(FilterUtils.matchesRange("1-2-3", 2));
        assertTrue(FilterUtils.isInRange("", "40", 99));
        assertFalse(FilterUtils.isInRange("18", "40", 17));
    }

    @Test
    public void sexAndEducationRequirements() {
        assertTrue(FilterUtils.matchesGender("女", 2));
        assertFalse(FilterUtils.matchesGender("女", 1));
        assertTrue(FilterUtils.matchesGender("男女不限", 0));
        assertTrue(FilterUtils.matchesEducation("初中及以上", 2));
        assertFalse(FilterUtils.matchesEducation("大专", 3));
        assertTrue(FilterUtils.matchesEducation("其他", 0));
    }

    @Test
    public void constantsAreLookedUpByNameIgnoringCase() {
        ConstantMapper mapper = ConstantMapper.of(StringLimiter.class);
        assertEquals(StringLimiter.JOB_MAX_LENGTH, mapper.getInt("job_max_length"));
        assertEquals("COMPANY_NAME", mapper.getString("company_name_key"));
        assertEquals("No_Such", mapper.getString("No_Such"));
        try {
            mapper.getInt("JOB_NAME_KEY");
            fail("a text constant is no number");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void namesAreShortenedToTheNamedLimitWithAnEllipsis() {
        assertEquals("苏州精密电…", StringLimiter.truncateByConfig("苏州精密电子有限公司", "COMPANY_MAX_LENGTH"));
        assertEquals("速达物流", StringLimiter.truncateByConfig("速达物流", "company_max_length"));
        // A name that is not a numeric limit leaves the text as it is; blank text gives "".
        assertEquals("苏州精密电子有限公司", StringLimiter.truncateByConfig("苏州精密电子有限公司", StringLimiter.COMPANY_NAME_KEY));
        assertEquals("", StringLimiter.truncateByConfig("  ", "JOB_MAX_LENGTH"));
    }
}
