/*
 * Static helpers that gather device, app and display facts: identifiers, build strings, screen
 * metrics, manifest metadata, status bar height and connection type. The two user-agent builders
 * combine the version name, model, OS release, the identifier from getDeviceId2 and a channel name
 * into one string. getDeviceId2 tries the telephony id, then the Wi-Fi MAC, then a generated id
 * kept in shared preferences, so its last fallback stays the same across calls. Many getters
 * swallow exceptions and return an empty, null or default value instead.
 */
package com.iss.yimi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.iss.yimi.IndexActivity;

public class DeviceInfo {
	/**
	 * Return codes of getNetworkType; 0 means no connected network was found.
	 */
	public static final int NET_TYPE_NONE = 0;
	public static final int NET_TYPE_OTHER = 10;
	public static final int NET_TYPE_MOBILE = 11;
	public static final int NET_TYPE_MOBILE_PROXY = 12;
	/**
	 * Shared-preferences file that holds the generated UDID.
	 */
	private static final String IMEI_PREFS_NAME = "SAVE_IMEI";

	/**
	 * Layout is "SAMPLEAPP/<version> (device:<model>; os:Android<release>; sn:<id>;
	 * channel:<channel>)".
	 */
	public static String getAppUserAgent(Context context) {
		StringBuffer user_agent = new StringBuffer();
		user_agent.append("SAMPLEAPP/");
		user_agent.append(getAppVersionName(context));
		user_agent.append(" (");
		user_agent.append("device:").append(getModel()).append("; ");
		user_agent.append("os:Android").append(getOsRelease()).append("; ");
		user_agent.append("sn:").append(getDeviceId2(context)).append("; ");
		user_agent.append("channel:").append(IndexActivity.getChannelName(context));
		user_agent.append(")");
		return user_agent.toString();
	}

	/**
	 * Only the SAMPLEAPP_WV prefix differs from getAppUserAgent.
	 */
	public static String getWebViewUserAgent(Context context) {
		StringBuffer user_agent = new StringBuffer();
		user_agent.append("SAMPLEAPP_WV/");
		user_agent.append(getAppVersionName(context));
		user_agent.append(" (");
		user_agent.append("device:").append(getModel()).append("; ");
		user_agent.append("os:Android").append(getOsRelease()).append("; ");
		user_agent.append("sn:").append(getDeviceId2(context)).append("; ");
		user_agent.append("channel:").append(IndexActivity.getChannelName(context));
		user_agent.append(")");
		return user_agent.toString();
	}

	public static String getDeviceId2(Context context) {

		String deviceId = null;
		// Any exception here is ignored so that the fallbacks below still run.
		try {
			deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		// isEmptyString also treats blank or literal "null" values as missing, so such ids fall
		// through to the MAC address and then to the stored UDID.
		if (StringUtils.isEmptyString(deviceId)) {
			deviceId = getMacAddress2(context);
		}
		if (StringUtils.isEmptyString(deviceId)) {
			deviceId = getOrCreateUdid(context);
		}

		return deviceId;
	}

	public static String getManufacturer() {
		String value = "";
		try {
			value = Build.MANUFACTURER;
		} catch (Exception e) {
		}
		return value;
	}

	public static String getModel() {
		String value = "";
		try {
			value = Build.MODEL;
		} catch (Exception e) {
		}
		return value;
	}

	public static String getOrCreateUdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(IMEI_PREFS_NAME,
				Context.MODE_PRIVATE);

		// A stored id is reused, so every call after the first returns the same value.
		String udid = prefs.getString("UDID", null);
		if (StringUtils.isEmptyString(udid)) {
			// The new id is the current millisecond count followed by three random digits;
			// commit() writes it synchronously before the method returns.
			udid = System.currentTimeMillis() + StringUtils.randomDigits(3);
			context.getSharedPreferences(IMEI_PREFS_NAME, Context.MODE_PRIVATE)
					.edit().putString("UDID", udid).commit();
		}
		return udid;
	}

	public static String getMacAddress2(Context context) {
		String ret = null;
		try {
			ret = ((android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
					.getMacAddress();
			if (ret != null) {
				// Colons are stripped, e.g. 01:23:45:67:89:ab becomes 0123456789ab.
				ret = ret.replace(":", "");
			}
		} catch (Exception e) {
			// Any failure, such as a null Wi-Fi service, yields null, so getDeviceId2 moves on to
			// the stored id.
			ret = null;
		}
		return ret;
	}

	public static String getBssid(Context context) {
		String ret = null;
		try {
			ret = ((android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
					.getBSSID();
		} catch (Exception e) {
		}
		return ret;
	}

	public static String getSdkVersion() {
		String value = "";
		try {
			value = Build.VERSION.SDK;
		} catch (Exception e) {
		}
		return value;
	}

	public static String getOsRelease() {
		String value = "";
		try {
			value = Build.VERSION.RELEASE;
		} catch (Exception e) {
		}
		return value;
	}

	public static String getAppVersionName(Context context) {
		// Returned when the package lookup throws.
		String value = "unknow";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			value = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}

	public static int[] getScreenSize(Context context) {
		int[] sizes = new int[2];
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay().getMetrics(displaymetrics);

		// Index 0 is the width and index 1 the height, in pixels, of the default display.
		sizes[0] = displaymetrics.widthPixels;
		sizes[1] = displaymetrics.heightPixels;

		return sizes;
	}

	/*
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive input: 45 px at density
		// 2.0 gives 22.5 + 0.5, cast to 23 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/*
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, cast to 15 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getMetaDataValue(Context context, String name) {
		String value;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 128);
			// Returns the entry's toString(); only NameNotFoundException is turned into an empty
			// string.
			value = applicationInfo.metaData.get(name).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			// Reads the framework's internal status_bar_height resource id by reflection, then
			// resolves it to pixels for this context; any failure leaves the result at 0.
			Class<?> inerClass = Class.forName("com.android.internal.R$dimen");
			Object inerClassAssitance = inerClass.newInstance();
			int resid = Integer
					.parseInt(inerClass
							.getField("status_bar_height").get(
									inerClassAssitance).toString());
			result = context.getResources().getDimensionPixelSize(resid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取获取网络的类型
	 * 
	 * @param context
	 * @return NET_TYPE_NONE 未连接
	 *         <p>
	 *         NET_TYPE_OTHER 其他
	 *         <p>
	 *         NET_TYPE_MOBILE 移动网络
	 *         <p>
	 *         NET_TYPE_MOBILE_PROXY 移动网络(有代理)
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return NET_TYPE_NONE;
		}

		// Returns on the first CONNECTED entry, so when several networks are connected the array
		// order decides the result.
		NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
		if (networkInfo != null) {
			for (NetworkInfo item : networkInfo) {
				if (item.getState() == NetworkInfo.State.CONNECTED) {
					if (item.getTypeName().equalsIgnoreCase("MOBILE")) {
						// A mobile connection with a non-empty default proxy host is reported as
						// NET_TYPE_MOBILE_PROXY.
						if (Proxy.getDefaultHost() != null
								&& !Proxy.getDefaultHost().equals("")) {
							return NET_TYPE_MOBILE_PROXY;
						} else {
							return NET_TYPE_MOBILE;
						}
					} else {
						return NET_TYPE_OTHER;
					}
				}
			}
		}

		return NET_TYPE_NONE;
	}
}
