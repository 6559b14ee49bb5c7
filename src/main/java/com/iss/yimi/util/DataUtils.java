/*
 * Static helpers that turn a JSONArray into a list, parse a float with a zero fallback, format a
 * float with exactly two decimals and map full-width characters to half-width ones.
 */
package com.iss.yimi.util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据格式化处理类
 */

public abstract class DataUtils {

	/**
	 * 将JSONArray转换为List<JSONObject>
	 * 
	 * @param arr需要转换的JSONArray数组
	 * @return List列表
	 */
	public static List<JSONObject> toJsonObjectList(JSONArray arr) {
		List<JSONObject> jsonObjectList = null;
		if (arr == null || arr.length() == 0) {
			jsonObjectList = new ArrayList<JSONObject>(0);
		} else {
			jsonObjectList = new ArrayList<JSONObject>();
			for (int i = 0; i < arr.length(); i++) {
				// optJSONObject yields null for elements that are not objects, so the list keeps
				// the array's length but may hold nulls.
				jsonObjectList.add(arr.optJSONObject(i));
			}
		}
		return jsonObjectList;
	}

	/**
	 * 将字符串转化为浮点数
	 * 
	 * @param text
	 *            需要转换的字符串
	 * @return 返回浮点数
	 */
	public static Float parseFloatOrZero(String text) {
		float result = 0f;
		// Null or malformed text falls into the catch and yields 0.
		try {
			result = Float.parseFloat(text);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 保留两位小数
	 */
	public static String formatTwoDecimals(float value) {
		// getInstance follows the default locale and groups digits, so 1234.5f prints as 1,234.50
		// under an English locale.
		NumberFormat currencyFormat = NumberFormat.getInstance();
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(2);
		return currencyFormat.format(value);
	}

	/**
	 * 全角转半角
	 */
	public static String toHalfWidth(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {// 全角空格
				c[i] = (char) 32;
				continue;
			}

			if (c[i] > 65280 && c[i] < 65375) {// 其他全角字符
				// Each code inside the open range 65280 to 65375 is shifted down by 65248, so
				// 65281 becomes 33 and 65374 becomes 126.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
