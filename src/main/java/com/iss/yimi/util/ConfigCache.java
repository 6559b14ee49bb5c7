/*
 * Holds the BasicConfig rows read from the app database in a static map keyed by category, where a
 * later row with the same category replaces an earlier one, and answers instruction lookups from
 * that map.
 */
package com.iss.yimi.util;

import android.content.Context;

import com.iss.yimi.db.model.BasicConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigCache {
	public static Map<String, BasicConfig> configs = new HashMap<String, BasicConfig>();

	/**
	 * init adds to the map without clearing it, so calling it twice keeps keys that are no longer
	 * in the database.
	 */
	public static void init(Context context) {
		List<BasicConfig> cfgs = DbManager.getInstance().getDatabase(context.getApplicationContext()).a(BasicConfig.class);
		if (cfgs != null) {
			for (BasicConfig config : cfgs) {
				configs.put(config.getCategory(), config);
			}
		}
	}

	public static void reload(Context context) {
		List<BasicConfig> cfgs = DbManager.getInstance().getDatabase(context.getApplicationContext()).a(BasicConfig.class);
		// A null list leaves the previous map in place instead of emptying it.
		if (cfgs != null) {
			configs.clear();
			for (BasicConfig config : cfgs) {
				configs.put(config.getCategory(), config);
			}
		}
	}

	public static String getInstruction2(String key) {
		String ins = null;
		// A missing key, or a config stored as null, gives null.
		if (configs != null && configs.get(key) != null) {
			ins = configs.get(key).getInstruction();
		}
		return ins;
	}

}
