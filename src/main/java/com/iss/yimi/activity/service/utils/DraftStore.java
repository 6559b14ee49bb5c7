package com.iss.yimi.activity.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 弥村说说草稿: 未发出的(已转义的)正文存在SharedPreferences里
 */
public class DraftStore {
	private static final String PREFS_NAME = "micun_draft";
	private static final String KEY_CONTENT = "content";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 草稿内容, 没有时返回""
	 */
	public static String getDraft(Context context) {
		return prefs(context).getString(KEY_CONTENT, "");
	}

	public static void saveDraft(Context context, String content) {
		prefs(context).edit().putString(KEY_CONTENT, content).commit();
	}

	public static void clear(Context context) {
		prefs(context).edit().remove(KEY_CONTENT).commit();
	}
}
