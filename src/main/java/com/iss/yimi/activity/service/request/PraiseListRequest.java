/*
 * Fetches more praises for a talk and appends each element of praise_list, built by parsePraise,
 * to praises.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.activity.service.model.Praise;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Title: 获取赞列表
 * </p>
 * 
 */
public class PraiseListRequest extends BaseOperate {

	private List<Praise> praises = new ArrayList<Praise>();

	public void request(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getMorePraiseUrl(), params, callback);
	}

	@Override
	public void handleMessage(JSONObject result) {
		JSONArray array = result.optJSONArray("praise_list");
		// A missing praise_list leaves praises unchanged.
		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				Praise praise = PraiseListRequest.parsePraise(array.optJSONObject(i));
				praises.add(praise);
			}
		}
	}

	public List<Praise> getPraises() {
		return praises;
	}
	
	/**
	 * praise_id, account and user_name default to "" when absent. head_portrait is set only when
	 * avatar exists, so otherwise Praise keeps its own default.
	 */
	public static Praise parsePraise(JSONObject json){
		Praise praise = new Praise();
		praise.setPraise_id(json.optString("praise_id"));
		praise.setAccount(json.optString("account"));
		praise.setUser_name(json.optString("user_name"));
		if(json.has("avatar"))
			praise.setHead_portrait(json.optString("avatar"));
		
		return praise;
	}
}
