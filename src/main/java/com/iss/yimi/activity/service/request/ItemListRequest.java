/*
 * Fetches the find-home list and keeps each element of the reply's list array as a raw JSONObject,
 * read through getItems after the callback.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListRequest extends BaseOperate {

	private ArrayList<JSONObject> items = null;

	public ItemListRequest() {
		items = new ArrayList<JSONObject>();
	}

	public ArrayList<JSONObject> getItems() {
		return items;
	}

	public void request(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getFindHomeUrl(), params, callback);
	}

	@Override
	public void handleMessage(JSONObject result) {

		JSONArray array = result.optJSONArray("list");
		// A missing or empty list leaves items unchanged; items also keep earlier results when the
		// same instance is requested again.
		if (array == null || array.length() == 0)
			return;

		int length = array.length();
		for (int i = 0; i < length; i++) {
			// optJSONObject gives null for a non-object element, so items may hold nulls.
			items.add(array.optJSONObject(i));
		}
	}
}
