/*
 * Accepts only ASCII letters, digits, CJK ideographs U+4E00–U+9FA5, and ASCII or full-width
 * parentheses; because of `*`, an empty name is also valid.
 */
package com.common.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameValidator {

	/**
	 * 判断是否符合规定,数字/字母/汉字/括号
	 * @param name
	 * @return
	 */
	public static boolean isValid(String name) {
		String patton = "[a-z0-9A-Z\u4E00-\u9FA5()（）]*";
	    Pattern pattern = Pattern.compile(patton);
	    Matcher matcher = pattern.matcher(name);
	    return matcher.matches();
	}
}
