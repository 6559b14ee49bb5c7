/*
 * Helpers for checking jobs against a user's profile: number ranges, gender, education level, and
 * age worked out from a birthday. The range checks read their bounds with parseDigits and put them
 * in order with minOf and maxOf. The gender and education checks look for fixed Chinese words in
 * the requirement text. An empty requirement, or one containing 不限, matches every value.
 */
package com.iss.yimi.activity.work.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 用途：筛选职位的一些方法<br>
 */
@SuppressLint("SimpleDateFormat")
public class FilterUtils {
    /**
     * 判断value是否在char序列区间内
     * 
     * @param rang char序列，比方"15-23"
     * @param value 待检查的值
     * @return 如果存在返回true，否则返回false
     */
    public static boolean matchesRange(String rang, int value) {
        if (rang == null || rang.length() == 0 || rang.contains("不限")) {
            return true;
        }
        // split drops trailing empty parts, so 15- gives one part and the value must equal 15. -23
        // gives an empty first part, read as 0, so the range is 0 to 23. Three or more parts
        // return false.
        String[] rangs = rang.split("-");
        if (rangs.length == 1) {
            int in = parseDigits(rangs[0]);
            return in == value;
        } else if (rangs.length == 2) {
            int first = parseDigits(rangs[0]);
            int after = parseDigits(rangs[1]);
            // The bounds may come in either order: 23-15 and 15-23 both accept 20.
            int lower = minOf(first, after);
            int higher = maxOf(first, after);
            return lower <= value && higher >= value;
        }
        return false;
    }

    /**
     * 判断data是否在区间内[left,right]
     */
    public static boolean isInRange(String left, String right, int data) {
        if (left == null || left.length() == 0 || right == null
                || right.length() == 0) {
            return true;
        }
        // Each bound keeps only its digits, so 18岁 and 35岁 accept 18 through 35.
        int idx0 = parseDigits(left);
        int idx1 = parseDigits(right);
        int lower = minOf(idx0, idx1);
        int higher = maxOf(idx0, idx1);
        return lower <= data && higher >= data;

    }
    
    public static int parseDigits(final String charSeq) {
        int digits = 0;
        try {
            // Drops every non-digit, so 1a5 becomes 15. No digits, a null argument, or digits
            // beyond the int range all throw inside the try and give 0.
            String num = Pattern.compile("[^0-9]").matcher(charSeq).replaceAll("").trim();
            digits = Integer.parseInt(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digits;
    }
    
    public static int minOf(int a, int b) {
        return a >= b ? b : a;
    }
    
    public static int maxOf(int a, int b) {
        return a >= b ? a : b;
    }
    
    /**
     * 根据生日查询出年龄
     */
    public static int getAgeFromBirthday(String birthday) {
        int age = 0;
        try {
            // An unparsable birthday throws ParseException, which is caught below, so the method
            // returns 0.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(birthday);// 传入的时间转化String -> Date
            Calendar born = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            if (date != null) {
                now.setTime(new Date());
                born.setTime(date);
                // This exception is caught by the same try, so a future birthday also gives 0.
                if (born.after(now)) {
                    throw new IllegalArgumentException(
                            "Can't be born in the future");
                }
                int year_now = now.get(Calendar.YEAR);
                int year_born = born.get(Calendar.YEAR);
                age = year_now - year_born;
                // Age drops by one while today's month and day are before the birth month and
                // day: a 24-year difference, with birth on June 10 and today on March 1, gives 23.
                int month_now = now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);
                int month_born = born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH);
                // On the birthday itself the two values are equal, so the age is not reduced.
                if (month_now < month_born) {
                    age--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * 判断性别
     */
    public static boolean matchesGender(String genderStr, int gender) {
        if (genderStr == null || genderStr.length() == 0
                || genderStr.contains("不限")) {
            return true;
        }
        // Code 2 matches text containing 女 and code 1 matches text containing 男. Text with both
        // matches either code, and any other code fails unless the requirement is unrestricted.
        if (genderStr.contains("女") && gender == 2) {
            return true;
        }
        if (genderStr.contains("男") && gender == 1) {
            return true;
        }
        return false;
    }

    /**
     * 判断用户的学历是用不是招聘者要求的
     */
    public static boolean matchesEducation(String eduStr, int level) {
        if (eduStr == null || eduStr.length() == 0 || eduStr.contains("不限")) {
            return true;
        } else {
            // 职位要求的学历等级
            int eduLevel = getEducationLevel(eduStr);
            // A requirement with no known level gives 0, so every non-negative level passes.
            return level >= eduLevel;
        }
    }

    /**
     * 返回学历等级 ,如果其它则为0
     * 
     * @param eduStr the wanted education level
     */
    public static int getEducationLevel(String eduStr) {
        int eduLevel = 0;
        // The first matching word wins in this order, so text containing both 小学 and 本科 gets 1.
        // Level 3 needs the whole text 高中/中专/职校 as a substring.
        if (eduStr.contains("小学")) {
            eduLevel = 1;
        } else if (eduStr.contains("初中")) {
            eduLevel = 2;
        } else if (eduStr.contains("高中/中专/职校")) {
            eduLevel = 3;
        } else if (eduStr.contains("大专")) {
            eduLevel = 4;
        } else if (eduStr.contains("本科")) {
            eduLevel = 5;
        } else if (eduStr.contains("研究生")) {
            eduLevel = 6;
        }
        return eduLevel;
    }

}
