/*
 * Searches talks by keywords. Instead of a callback, request takes a Handler and sends it message
 * what, with this object, once the fetch finishes. handleMessage stores the total and page counts
 * and one model per talk in talk_list.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.activity.service.model.RelatedTopicsItemModel;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedTopicsRequest extends BaseOperate {

	private ArrayList<RelatedTopicsItemModel> items = new ArrayList<RelatedTopicsItemModel>();
	/**
	 * -1 until a reply supplies the value.
	 */
	private int totalCount = -1;
	private int pageCount = -1;

	/**
	 * handler must be non-null, since onFinished sends to it unconditionally.
	 */
	public void request(Context context, Bundle params, final Handler handler, final int what) {
		super.fetchData(context, ApiUrls.getFindTalkByKeywordsUrl(), params, new OperateCallback() {

			@Override
			public void onFinished() {
				handler.sendMessage(handler.obtainMessage(what, RelatedTopicsRequest.this));
			}

		});
	}

	@Override
	public void handleMessage(JSONObject result) {
		// Strict getters throw when a field is missing. The catch then keeps whatever was set
		// before: e.g. without page_count, totalCount is updated but pageCount stays -1 and no
		// items are added.
		try {
			totalCount = result.getInt("total_count");
			pageCount = result.getInt("page_count");
			JSONArray talkListArray = result.getJSONArray("talk_list");

			for (int i = 0; i < talkListArray.length(); i++) {
				JSONObject talkObj = talkListArray.getJSONObject(i);
				RelatedTopicsItemModel model = new RelatedTopicsItemModel();
				model.setContent(talkObj.optString("content"));
				model.setTalk_id(talkObj.optString("talk_id"));
				model.setUsername(talkObj.optString("username"));
				// The reply's avatar field is stored as the model's head portrait.
				model.setHead_portrait(talkObj.optString("avatar"));
				model.setShow_date(talkObj.optString("show_date"));
				items.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<RelatedTopicsItemModel> getItems() {
		return items;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageCount() {
		return pageCount;
	}

}
