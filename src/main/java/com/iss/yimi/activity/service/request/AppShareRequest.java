/*
 * Calls the app-share URL with the given params and reports completion through cb.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

public class AppShareRequest extends BaseOperate {

	/**
	 * Nothing is parsed, so callers learn only that the call finished.
	 */
	@Override
	public void handleMessage(JSONObject jsonObj) {
		
	}
	
	public void load(Context context, Bundle params, OperateCallback cb) {
		super.fetchData(context, ApiUrls.getAppShareUrl(), params, cb);
	}

}
