/*
 * Posts to the URL from ApiUrls.getKefuUrl and, once a reply parses, copies four of its fields for
 * callers to read after the callback. Missing keys give empty strings, or TYPE_CUSTOMER for type;
 * before any reply the strings are null.
 */
package com.iss.yimi.net;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.util.LogUtils;

import org.json.JSONObject;

public class KefuOperate extends BaseOperate {
	public static final int TYPE_CUSTOMER = 1;
	public static final int TYPE_GROUP = 2;

	private String account = null;

	private int type = TYPE_CUSTOMER;

	private String url = null;

	private String nickName = null;

	public String getAccount() {
		return account;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getNickName() {
		return nickName;
	}

	public void fetchKefu(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getKefuUrl(), params, callback);
	}

	@Override
	public void handleMessage(JSONObject json) {
		LogUtils.e("BaseOperate", "WorkGetKefuOperate JSON:" + json.toString());
		account = json.optString("account", "");
		// Any integer is stored; it is not checked against the two TYPE constants.
		type = json.optInt("type", TYPE_CUSTOMER);
		url = json.optString("url", "");
		nickName = json.optString("nick_name", "");
	}

}
