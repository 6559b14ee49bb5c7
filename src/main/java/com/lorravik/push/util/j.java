package com.lorravik.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;

/**
 * The app's and device's facts for the requests: a the device id (made once and kept), b the
 * server's address, c the app key, e the app's version code, k the installed packages, and
 * a(key, context) whether a day has passed since that key's last time.
 */
public class j {

	public static String a(Context context) {
		String id = (String) i.b("mpush_shared_cid", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			i.a("mpush_shared_cid", id);
		}
		return id;
	}

	/** The system property mpush.host, else the app's manifest meta-data MPUSH_HOST (e.g. http://host:port). */
	public static String b(Context context) {
		String host = System.getProperty("mpush.host");
		if (b_2.a(host)) {
			host = meta(context, "MPUSH_HOST");
		}
		return host == null ? "" : host;
	}

	/** The manifest meta-data MPUSH_APPKEY, else the app's package name. */
	public static String c(Context context) {
		String key = meta(context, "MPUSH_APPKEY");
		return b_2.a(key) ? context.getPackageName() : key;
	}

	public static int e(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Package names of the installed apps joined by ",". */
	public static String k(Context context) {
		List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
		StringBuilder sb = new StringBuilder();
		for (PackageInfo p : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(p.packageName);
		}
		return sb.toString();
	}

	public static boolean a(String key, Context context) {
		long now = System.currentTimeMillis();
		long last = (Long) i.b(key, 0L);
		if (now - last < 24 * 3600000L) {
			return false;
		}
		i.a(key, now);
		return true;
	}

	private static String meta(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			return meta == null ? null : meta.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
