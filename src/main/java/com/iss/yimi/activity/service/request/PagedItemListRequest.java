/*
 * Fetches one page of the find-colleague list. It records have_next_page and appends each element
 * of list as a raw JSONObject to items.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: 翻页列表请求
 * </p>
 * 
 */
public class PagedItemListRequest extends BaseOperate {

	private ArrayList<JSONObject> items = null;
	/**
	 * 1 means the server reports another page; hasNextPage checks for exactly 1.
	 */
	public int haveNextPage = 0;

	public PagedItemListRequest() {
		items = new ArrayList<JSONObject>();
	}

	public ArrayList<JSONObject> getItems() {
		return items;
	}

	public void request(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getFindColleagueUrl(), params, callback);
	}

	@Override
	public void handleMessage(JSONObject result) {
		try {
			// getInt throws when the field is missing or not numeric, which sets 0, meaning no
			// next page.
			haveNextPage = result.getInt("have_next_page");
		} catch (JSONException e) {
			haveNextPage = 0;
			e.printStackTrace();
		}

		JSONArray array = result.optJSONArray("list");
		// The page flag is updated even when list is missing or empty.
		if (array == null || array.length() == 0)
			return;

		int length = array.length();
		for (int i = 0; i < length; i++) {
			items.add(array.optJSONObject(i));
		}
	}

	public boolean hasNextPage() {
		return haveNextPage == 1;
	}
}
