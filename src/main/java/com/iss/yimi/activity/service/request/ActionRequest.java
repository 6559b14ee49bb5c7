/*
 * Sends a keyword search to the find-info URL. When the fetch finishes, posts a message with code
 * what to the handler, carrying this request object. handleMessage leaves the response unparsed.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

/**
 * 按关键字查找信息的请求，完成后通过Handler通知
 */
public class ActionRequest extends BaseOperate {
	public void load(Context context, Bundle params, final Handler handler,
			final int what) {
		super.fetchData(context, ApiUrls.getFindInfoByKeywordsUrl(), params, new OperateCallback() {
			
			@Override
			public void onFinished() {
				// The receiver gets this request object as the message's obj.
				handler.sendMessage(handler.obtainMessage(what, ActionRequest.this));
			}
		});
	}

	@Override
	public void handleMessage(JSONObject jsonObj) {
		
	}
}
