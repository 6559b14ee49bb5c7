/*
 * Requests the favorite job list and appends a WorkItem for each entry of list to works, which is
 * never cleared. The page is tracked in currentPage, derived from current_page and whether the
 * list had entries.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 加载列表请求类 */
public class WorkPageLoader extends BaseOperate {
	private ArrayList<WorkItem> works = null;

	private int currentPage = -1;

	public WorkPageLoader() {
		works = new ArrayList<WorkItem>();
	}

	public ArrayList<WorkItem> getWorks() {
		return works;
	}

	public void load(Context context, Bundle bundle, OperateCallback callback) {
		super.fetchData(context, (ApiUrls.getFavJobListUrl()), bundle, callback);
	}

	@Override
	public void handleMessage(JSONObject json) {
		currentPage = json.optInt("current_page", -1);
		JSONArray array = json.optJSONArray("list");
		if (array == null || array.length() == 0) {
			currentPage = -1;
		} else {
			int len = array.length();
			// When there are entries, the page is advanced by one, so current_page 2 becomes 3. A
			// missing current_page with entries gives 0, and an empty or missing list gives -1.
			currentPage++;
			for (int i = 0; i < len; i++) {
				works.add(new WorkItem(array.optJSONObject(i)));
			}
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}
}
