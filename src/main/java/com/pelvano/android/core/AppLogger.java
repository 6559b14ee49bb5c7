package com.pelvano.android.core;

import android.util.Log;

import com.iss.yimi.AppConfig;

/**
 * Log output of the core library; silent unless DEBUG, which follows AppConfig.DEBUG.
 */
public class AppLogger {

    public static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "AppLogger";

    public static void info(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
