package com.iss.yimi.activity.account.get_rich2334486692;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the start-up jump flag and url in the app's own preferences file, so they survive a
 * failed fetch on the next launch.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "make_rich";

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
