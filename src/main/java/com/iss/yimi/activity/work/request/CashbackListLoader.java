/*
 * Fetches the cashback list and reports completion through an Android Handler. load starts the
 * request. handleMessage reads the paging number, the instruction text and the list entries.
 * onFinished then posts a message that carries this loader, so the receiver reads the results
 * through the getters. Entries build up across responses in one shared list.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**获取返现列表*/
public class CashbackListLoader extends BaseOperate{
	/**
	 * getItems and getItemList both return this list. It grows with every handled response and is
	 * never cleared here.
	 */
	private ArrayList<JSONObject> items = null;
	
	int nextPage = 0;
	String cashbackInstruction;
	
	public CashbackListLoader() {
		items = new ArrayList<JSONObject>();
	}

	public ArrayList<JSONObject> getItems() {
		return items;
	}

	public int getNextPage() {
		return nextPage;
	}
	
	public String getCashbackInstruction(){
		return cashbackInstruction;
	}
	
	public ArrayList<JSONObject> getItemList(){
		return items;
	}
	
	public void load(Context context, Bundle bundle, final Handler handler,
			final int what) {
		super.fetchData(context, ApiUrls.getMyCashbackUrl(), bundle,
				new OperateCallback() {

					@Override
					public void onFinished() {
						Message msg = handler
								.obtainMessage(what, CashbackListLoader.this);
						handler.sendMessage(msg);
					}
				});

	}
	
	@Override
	public void handleMessage(JSONObject json) {
		// A missing next_page becomes -1, but an empty or absent cashback_list then sets it to 0.
		// For example, next_page 3 with no entries leaves nextPage at 0.
		nextPage = json.optInt("next_page",-1);
		cashbackInstruction = json.optString("cashback_instruction","");
		JSONArray array = json.optJSONArray("cashback_list");
		if (array == null || array.length() == 0) {
			nextPage = 0;
		} else {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				items.add(array.optJSONObject(i));
			}
		}
		
		
	}

}
