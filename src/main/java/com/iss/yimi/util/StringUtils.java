/*
 * Static string helpers: emptiness and blank tests, joining, random digit strings, lenient int
 * parsing, span builders that color or link the first occurrence of a substring, and a space check
 * that warns with a toast.
 */
package com.iss.yimi.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.Toast;

import com.iss.mikejz.R;

import java.util.Collection;
import java.util.Random;

public class StringUtils {
	public static boolean isEmptyString(String str) {
		// Trims before comparing, so " null " and "   " both count as empty.
		return str == null || "".equals(str.trim())
				|| "null".equals(str.trim());
	}

	public static String join(Object[] list, String delimiter) {
		assert (list != null);

		StringBuffer buffer = new StringBuffer();

		final int len = list.length;
		for (int i = 0; i < len; i++) {
			// Each element gets the delimiter in front, and the leading delimiter is cut off at
			// the end: ["a","b"] with "," builds ",a,b" and returns "a,b"; an empty array returns
			// "".
			buffer.append((delimiter + list[i]));
		}

		return (buffer.length() > 0) ? buffer
				.substring(delimiter.length()) : "";
	}

	public static String join(Collection<?> list, String delimiter) {
		assert (list != null);

		return join(list.toArray(), delimiter);
	}

	public static String randomDigits(int numDigit) {
		int digitNums = 10;
		String[] uuidDigs = new String[digitNums];
		uuidDigs[0] = "1";
		uuidDigs[1] = "2";
		uuidDigs[2] = "3";
		uuidDigs[3] = "4";
		uuidDigs[4] = "5";
		uuidDigs[5] = "6";
		uuidDigs[6] = "7";
		uuidDigs[7] = "8";
		uuidDigs[8] = "9";
		uuidDigs[9] = "0";

		Random r = new Random();

		StringBuilder buffer = new StringBuilder();

		int index;
		while (numDigit > 0) {
			// Each position is an independent uniform pick from the ten digits, so 0 can come
			// first; a numDigit of zero or less returns "".
			index = r.nextInt(digitNums);
			buffer.append(uuidDigs[index]);
			numDigit--;
		}

		return buffer.toString();
	}

	/**
	 * Stringレスキュー。
	 * <p>
	 * <code>o</code> のtoString()値をIntegerに変換可能なら、そのintを返却。 変換不能なら 0 を返却。
	 * <p>
	 * 
	 * @see parseIntOr
	 * @param o
	 *            対象オブジェクト
	 * @return int値
	 */
	public static int toInt(Object o) {
		int result = 0;
		if (null != o) {
			// Works on toString(), so 12 and "12" give 12, while "1.5" and " 12" give 0.
			final String s = o.toString();
			result = StringUtils.parseIntOr(s, 0);
		}
		return result;
	}

	/**
	 * 安全なInteger.parseInt。
	 * <p>
	 * 例外が発生する場合（Integerに変換不能）、 <code>defaultValue</code> を返却。
	 * <p>
	 * 
	 * @param s
	 *            parse対象
	 * @param defaultValue
	 *            変換不能な場合のデフォルトvalue
	 * @return s のint値。もしくは変換不能な場合 defaultValue
	 */
	public static int parseIntOr(String s, int defaultValue) {
		int result = defaultValue;
		try {
			// Any exception, including one from null input, leaves defaultValue as the result.
			result = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 空文字判定(null,"",""空白)
	 * 
	 * @param str
	 *            判定対象文字
	 * @return boolean true：null,長さ０,スペース のみ ，false：なにか入力されている。
	 */
	public static boolean isBlank(String str) {
		// Only space, tab, CR and LF count as blank; unlike isEmptyString, "null" is not blank.
		if (str == null || "".equals(str)) {
			return true;
		} else {
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) != ' '
						&& str.charAt(i) != '\t'
						&& str.charAt(i) != '\r'
						&& str.charAt(i) != '\n') {
					return false;
				}
			}
			return true;
		}
	}

	public static boolean isBlankSequence(CharSequence cs) {
		// For an empty sequence that is not a String the equals test is false, but the loop runs
		// zero times and the method still returns true.
		if (cs == null || "".equals(cs)) {
			return true;
		} else {
			for (int i = 0; i < cs.length(); i++) {
				if (cs.charAt(i) != ' '
						&& cs.charAt(i) != '\t'
						&& cs.charAt(i) != '\r'
						&& cs.charAt(i) != '\n') {
					return false;
				}
			}
			return true;
		}
	}

	public static SpannableStringBuilder highlightPhone(Context context,
			String text, String highlight) {
		// text must contain highlight; only its first occurrence gets the tel: link and the green
		// color.
		final int begin = text.indexOf(highlight);
		final int end = begin + highlight.length();
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(text);
		sb.setSpan(new URLSpan("tel:" + highlight) {
	        // Removes URLSpan's default underline while the span stays clickable.
	        public void updateDrawState(TextPaint ds) {
	        	ds.setUnderlineText(false);
	        }
	    }, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.v3_green)), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	public static SpannableStringBuilder highlightSpan(Context context, String text, String highlight, ClickableSpan cs) {
		final int begin = text.indexOf(highlight);
		final int end = begin + highlight.length();
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(text);
		sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.v3_green)), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The color span and the caller's ClickableSpan cover the same first-occurrence range.
		sb.setSpan(cs, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}
	
	public static SpannableStringBuilder highlightColor(String text, String highlight, int color) {
		final int begin = text.indexOf(highlight);
		final int end = begin + highlight.length();
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(text);
		sb.setSpan(new ForegroundColorSpan(color), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}


	public static boolean showNoSpaceWarning(Context context, String uid) {

		boolean isValid = true;
		// Only the ASCII space is rejected and null is accepted; a rejected value shows a long
		// toast and returns false.
		if (uid != null && uid.contains(" ")) {
			Toast.makeText(context, "不支持空格的输入", Toast.LENGTH_LONG).show();
			isValid = false;
		}
		return isValid;
	}
}
