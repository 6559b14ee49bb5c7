/*
 * Fetches the jubao type list and turns each element of the reply's list array into a map with key
 * and value strings, appended to entries for getEntries.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyValueListRequest extends BaseOperate {

	private ArrayList<HashMap<String, String>> entries = null;

	public KeyValueListRequest() {
		entries = new ArrayList<HashMap<String, String>>();
	}

	public void request(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getJubaoTypeUrl(), params, callback);
	}

	public ArrayList<HashMap<String, String>> getEntries() {
		return entries;
	}

	@Override
	public void handleMessage(JSONObject result) {

		JSONArray array = result.optJSONArray("list");
		// Without a list array, entries stays as it was; entries from earlier requests on this
		// instance are kept.
		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject entry = array.optJSONObject(i);
				// optString returns "" for a missing field, so each map always has both keys.
				map.put("key", entry.optString("key"));
				map.put("value", entry.optString("value"));
				entries.add(map);
			}
		}
	}
}
