/*
 * Fetches the service-account list and keeps every entry in items. For certain entry types it also
 * saves the name and avatar to ServiceAccountPrefs.
 */
package com.iss.yimi.activity.mine.operate;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.ServiceAccountPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListOperate extends BaseOperate {
	
	/**
	 * Entry type codes. Type 10 and any unknown type are only kept in items, not saved to prefs.
	 */
	public static final int MESSAGE_TYPE_NORMAL = 10;
	public static final int MESSAGE_TYPE_FRIEND = 20;
	public static final int MESSAGE_TYPE_GROUP = 30;
	public static final int MESSAGE_TYPE_SYSTEM = 100;
	
	private ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	
	public NoticeListOperate() {
		items = new ArrayList<JSONObject>();
	}
	
	public ArrayList<JSONObject> getItems() {
		return items;
	}
	
	public void request(Context context, Bundle bundles,
						OperateCallback operate) {
		super.fetchData(context, ApiUrls.getServicerInfoUrl(), bundles,
				operate);
	}
	
	@Override
	public void handleMessage(JSONObject json) {
		JSONArray jsonArray = json.optJSONArray("list");
		if (jsonArray != null && jsonArray.length() != 0) {
			final int sum = jsonArray.length();
			JSONObject item = null;
			for (int i = 0; i < sum; i++) {
				item = jsonArray.optJSONObject(i);
				// Type 20 goes to saveKefuInfo, 30 to saveHuodongInfo and 100 to saveWorkInfo,
				// each with the entry's name and avatar.
				if (item.optInt("type") == MESSAGE_TYPE_FRIEND) {
					ServiceAccountPrefs.getInstance().saveKefuInfo(getContext(),
							item.optString("name"), item.optString("avatar"));
				} else if (item.optInt("type") == MESSAGE_TYPE_GROUP) {
					ServiceAccountPrefs.getInstance().saveHuodongInfo(getContext(),
							item.optString("name"), item.optString("avatar"));
				} else if (item.optInt("type") == MESSAGE_TYPE_SYSTEM) {
					ServiceAccountPrefs.getInstance().saveWorkInfo(getContext(),
							item.optString("name"), item.optString("avatar"));
				}
				// Every entry is appended whatever its type, and items is never cleared here, so
				// reusing the operate accumulates entries.
				items.add(item);
			}
		}
	}
	
}
