package com.lorravik.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network facts: b the active network's type name ("" when none), c the mobile operator code,
 * d whether a network is connected.
 */
public class h {

	public static String b(Context context) {
		NetworkInfo info = active(context);
		return info == null ? "" : info.getTypeName();
	}

	public static String c(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkOperator();
	}

	public static boolean d(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
