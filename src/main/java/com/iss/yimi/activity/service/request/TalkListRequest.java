/*
 * Loads a page of nearby talks from the near URL, adds the raw JSON entries to list and records
 * which page to request next.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkListRequest extends BaseOperate {
	private ArrayList<JSONObject> list = null;
	/**
	 * Stays -1 when a response has no entries, which tells the caller there is no further page.
	 */
	private int nextPage = -1;
	
	public TalkListRequest() {
		super();
		
		list = new ArrayList<JSONObject>();
	}
	
	public ArrayList<JSONObject> getList() {
		return list;
	}
	
	public int getNextPage() {
		return nextPage;
	}

	@Override
	public void handleMessage(JSONObject jsonObj) {
		JSONArray array = jsonObj.optJSONArray("list");
		int i = 0;
		int len = 0;
		
		//若数据无效
		if (array == null || array.length() == 0) {
			
			return;
		}
		
		// current_page 2 gives nextPage 3; a missing current_page reads as 0, giving 1.
		nextPage = jsonObj.optInt("current_page") + 1;
		len = array.length();
		
		for (i = 0; i < len; i++) {
			// Entries are appended, so the list grows across pages until a new request object is
			// used.
			list.add(array.optJSONObject(i));
		}
	}
	
	public void load(Context context, Bundle params, OperateCallback cb) {
		super.fetchData(context, ApiUrls.getNearUrl(), params, cb);
	}
}
