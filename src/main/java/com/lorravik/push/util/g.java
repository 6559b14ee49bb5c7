package com.lorravik.push.util;

import android.util.Log;

/**
 * The library's log: a for debug lines, b for errors.
 */
public class g {

	public static void a(String tag, String msg) {
		Log.d("[mpush]" + tag, msg);
	}

	public static void b(String tag, String msg) {
		Log.e("[mpush]" + tag, msg);
	}
}
