/*
 * Replacement for the small pinyin helper library (not the vendor's code): hands each character
 * on to pinyin4j and returns its first reading in upper case without tone marks (ü written V).
 * Characters that have no reading (Latin letters, digits, punctuation) are kept as they are.
 */
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin() {
    }

    private static String[] readings(char c) {
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The format above is a valid combination.
            throw new IllegalStateException(e);
        }
    }

    /** True when the character has a pinyin reading. */
    public static boolean isChinese(char c) {
        String[] r = readings(c);
        return r != null && r.length > 0;
    }

    /** The first reading of c, e.g. '张' gives "ZHANG"; a character with no reading is returned as is. */
    public static String toPinyin(char c) {
        String[] r = readings(c);
        if (r == null || r.length == 0) {
            return String.valueOf(c);
        }
        return r[0];
    }

    /** The readings of every character joined with nothing between, e.g. "上海" gives "SHANGHAI". */
    public static String toPinyin(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length() * 4);
        for (int i = 0; i < str.length(); i++) {
            sb.append(toPinyin(str.charAt(i)));
        }
        return sb.toString();
    }
}
