/*
 * Holds the config endpoint and the two preference keys under which the fetched jump settings are
 * cached.
 */
package com.iss.yimi.activity.account.get_rich2334486692;

public class Constants {
    public static String URL = "http://init-data.example/back/get_init_data.php?type=android&appid=YOUR_APP_ID";
    public static String Is_jump = "is_jump";
    public static String Jump_url = "jump_url";
}
