/*
 * Loads share information from the period-lottery URL. It keeps the name, picture URL and share
 * flag, plus each entry of the "list" array. The getters expose these values after the callback
 * fires.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载分享信息
 */
public class ShareInfoRequest extends BaseOperate {
	//名称
	private String name = "";
	//分享图片地址
	private String picUrl = "";
	//分享标志
	private int shareFlag = 0;
	//列表数据
	private ArrayList<JSONObject> items = null;
	
	public ShareInfoRequest() {
		super();
		
		items = new ArrayList<JSONObject>();
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * 获取分享图片地址
	 * @return 分享图片地址
	 */
	public String getPicUrl(){
		return picUrl;
	}
	
	/**
	 * 获取分享标志
	 * @return 分享标志
	 */
	public int getShareFlag(){
		return shareFlag;
	}
	
	public ArrayList<JSONObject> getItems() {
		return items;
	}
	
	@Override
	public void handleMessage(JSONObject jsonObj) {
		JSONArray array = null;
		int i = 0;
		int len = 0;
		
		// optString yields an empty string when the key is absent.
		name = jsonObj.optString("name");
		picUrl = jsonObj.optString("picurl");
		shareFlag = jsonObj.optInt("share_flag", 0);
		
		array = jsonObj.optJSONArray("list");
		// The scalar fields are already set, so an empty or missing list leaves only items empty.
		if (array == null || array.length() == 0) {
			
			return;
		}
		
		len = array.length();
		for (i = 0; i < len; i++) {
			// optJSONObject gives null for an entry that is not an object, so items may hold
			// nulls. Items also build up across repeated loads, because the list is never cleared.
			items.add(array.optJSONObject(i));
		}
	}
	
	public void load(Context context, Bundle params, OperateCallback cb) {
		super.fetchData(context, ApiUrls.getPeriodLotteryUrl(), params, cb);
	}
}
