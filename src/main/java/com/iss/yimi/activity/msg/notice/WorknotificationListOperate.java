/*
 * Fetches one page of work notifications and parses each entry of the reply's "notice" array into
 * a WorknotificationItem, collected in items alongside next_page. requestList hands the operate
 * itself to the caller's Handler as the obj of a message with the given what when fetchData
 * finishes. The receiver then reads the results through getItems and getNextPage.
 */
package com.iss.yimi.activity.msg.notice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.activity.msg.model.WorknotificationItem;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorknotificationListOperate extends BaseOperate {
	public ArrayList<WorknotificationItem> items = new ArrayList<WorknotificationItem>();
	/**
	 * -1 both before any reply and when the reply has no next_page.
	 */
	public int nextPage = -1;
	
	public WorknotificationListOperate(){}
	
	public void requestList(Context context,Bundle params,final Handler handler,final int what){
		super.fetchData(context, ApiUrls.getWorkNoticeUrl(), params, new OperateCallback() {
			@Override
			public void onFinished() {
				handler.sendMessage(handler.obtainMessage(what, WorknotificationListOperate.this));
			}
		});
	}

	@Override
	public void handleMessage(JSONObject json) {
		LogUtils.e("WorknotificationOperate", "json:"+json);
		nextPage = json.optInt("next_page", -1);
		JSONArray notice = json.optJSONArray("notice");
		// Items are appended and never cleared, so reusing one instance for several pages
		// accumulates them in order.
		if(notice!=null && notice.length()>0){
			for(int i=0;i<notice.length();i++){
				JSONObject item = notice.optJSONObject(i);
				WorknotificationItem tempItem = new WorknotificationItem();
				tempItem.setApply_id(item.optString("apply_id", ""));
				tempItem.setCreate_time(item.optString("create_time", ""));
				tempItem.setShow_time(item.optString("show_time", ""));
				tempItem.setUuser_name(item.optString("user_name", ""));
				tempItem.setCompany_id(item.optString("company_id", ""));
				tempItem.setCompany_name(item.optString("company_name", ""));
				tempItem.setJob_id(item.optString("job_id", ""));
				tempItem.setJob_name(item.optString("job_name", ""));
				tempItem.setCharge(item.optString("charge", ""));
				tempItem.setCancel(item.optString("cancel", ""));
				tempItem.setType(item.optString("type", ""));
				// optInt and optString without a default give 0 and "" when the key is absent.
				tempItem.setDealer_type(item.optInt("dealer_type"));
				tempItem.setTip_content(item.optString("tip_content"));
				tempItem.setCash_back_content(item.optString("cashback_content"));
				tempItem.setNotice_content(item.optString("notice_content"));
				// Each "list" element becomes a two-string pair, label then content, each "" when
				// missing.
				JSONArray itemList = item.optJSONArray("list");
				if(itemList!=null){
					for(int k=0;k<itemList.length();k++){
						ArrayList<String> listItem = new ArrayList<String>();
						listItem.add(itemList.optJSONObject(k).optString("label", ""));
						listItem.add(itemList.optJSONObject(k).optString("content", ""));
						tempItem.addList(listItem);
					}
				}
				// GPS fields are set only when a "gps" object is present; a missing lon or lat
				// reads as 0 and a missing string as "".
				JSONObject gps = item.optJSONObject("gps");
				if(gps!=null){
					tempItem.setGps_destination(gps.optString("destination", ""));
					tempItem.setGps_lon(gps.optDouble("lon", 0));
					tempItem.setGps_lat(gps.optDouble("lat", 0));
					tempItem.setGps_city(gps.optString("city", ""));
				}
				items.add(tempItem);
			}
		}
	}

	public ArrayList<WorknotificationItem> getItems() {
		return items;
	}

	public int getNextPage() {
		return nextPage;
	}
}
