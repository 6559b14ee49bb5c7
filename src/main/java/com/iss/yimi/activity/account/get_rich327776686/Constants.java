/*
 * Holds the app-config endpoint and the preference keys for the cached ShowWeb flag and Url.
 */
package com.iss.yimi.activity.account.get_rich327776686;

public class Constants {
    public static String URL="http://app-config.example/biz/getAppConfig?appid=YOUR_APP_ID";
    public static String ShowWeb="ShowWeb";
    public static String Url="Url";
}
