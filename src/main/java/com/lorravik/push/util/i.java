package com.lorravik.push.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings ("mpush_shared_*", last times, the statistics signature), kept in the
 * app's shared preferences "mpush". b(key, default) answers in the default's type.
 */
public class i {

	static Context a() {
		try {
			// the library's statics take no Context: the running application is the one to store in
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SharedPreferences prefs() {
		return a().getSharedPreferences("mpush", Context.MODE_PRIVATE);
	}

	public static void a(String key, Object value) {
		SharedPreferences.Editor ed = prefs().edit();
		if (value instanceof Long) {
			ed.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			ed.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			ed.putBoolean(key, (Boolean) value);
		} else {
			ed.putString(key, value == null ? null : value.toString());
		}
		ed.commit();
	}

	public static Object b(String key, Object dflt) {
		SharedPreferences p = prefs();
		if (dflt instanceof Long) {
			return p.getLong(key, (Long) dflt);
		} else if (dflt instanceof Integer) {
			return p.getInt(key, (Integer) dflt);
		} else if (dflt instanceof Boolean) {
			return p.getBoolean(key, (Boolean) dflt);
		}
		return p.getString(key, dflt == null ? null : dflt.toString());
	}
}
