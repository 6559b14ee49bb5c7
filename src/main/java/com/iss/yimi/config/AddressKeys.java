/*
 * Defines string keys for province, city and area values, plus a default area level.
 */
package com.iss.yimi.config;

public class AddressKeys {
	public static final String KEY_PROVINCE = "province";
	public static final String KEY_CITY = "city";
	public static final String KEY_AREA = "area";

	public static final String AREA_LEVEL_DEFAULT = "1";
}
