package com.lorravik.push.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device facts for the statistics upload: model, OS version, maker, brand, and the language,
 * country and time zone the device is set to.
 */
public class a_2 {

	public static String a() {
		return Build.MODEL;
	}

	public static String b() {
		return Build.VERSION.RELEASE;
	}

	public static String c() {
		return Build.MANUFACTURER;
	}

	public static String d() {
		return Build.BRAND;
	}

	public static String a(Context context) {
		return locale(context).getLanguage();
	}

	public static String b(Context context) {
		return locale(context).getCountry();
	}

	public static String c(Context context) {
		return TimeZone.getDefault().getID();
	}

	private static Locale locale(Context context) {
		Locale l = context.getResources().getConfiguration().locale;
		return l == null ? Locale.getDefault() : l;
	}
}
