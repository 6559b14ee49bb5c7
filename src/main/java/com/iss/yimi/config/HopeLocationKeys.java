/*
 * Holds the two key names under which a hoped-for city code and city name are kept.
 */
package com.iss.yimi.config;

public class HopeLocationKeys {

    public static final String KEY_HOPE_CITY_CODE = "hope_location_city_code";

    public static final String KEY_HOPE_CITY_NAME = "hope_location_city_name";
}
