/*
 * Searches jobs by keyword. When the fetch finishes, posts a message with code what to the
 * handler, carrying this request object. handleMessage turns each entry of "works" into a WorkItem
 * and records the total job count and page count.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按关键字查找职位的请求
 */
public class WorkListRequest extends BaseOperate {
	private ArrayList<WorkItem> works = new ArrayList<WorkItem>();
	private int jobCount = -1;
	private int pageCount = -1;
	
	public void load(Context context, Bundle params, final Handler handler,
			final int what) {
		super.fetchData(context, ApiUrls.getFindJobByKeywordsUrl(), params, new OperateCallback() {
			
			@Override
			public void onFinished() {
				handler.sendMessage(handler.obtainMessage(what, WorkListRequest.this));
			}
		});
	}

	@Override
	public void handleMessage(JSONObject jsonObj) {
		JSONArray array = null;
		int i = 0;
		int len = 0;
		try {
			// getInt throws if "job_counts" or "page_count" is missing. The catch below then
			// leaves the counts at -1, or sets only job_counts, and adds no works.
			jobCount = jsonObj.getInt("job_counts");
			pageCount = jsonObj.getInt("page_count");
			//获取工作数据列表
			array = jsonObj.optJSONArray("works");
			
			// An empty or missing works array forces jobCount to 0 and pageCount to -1, whatever
			// the response said.
			if (array == null || array.length() == 0) {
				jobCount = 0;
				pageCount = -1;
				
				return;
			}
			
			len = array.length();
			
			for (i = 0; i < len; i++) {
				// Works are appended, so they accumulate if handleMessage runs more than once on
				// the same object.
				works.add(new WorkItem(array.optJSONObject(i)));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//获取工作数据集
	public ArrayList<WorkItem> getWorks () {
		return works;
	}
	
	//获取职位总数量
	public int getJobCount () {
		return jobCount;
	}
	
	//页面数量
	public int getPageCount () {
		return pageCount;
	}
	

}
