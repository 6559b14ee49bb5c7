/*
 * Posts the caller's bundle to the base-info update endpoint through fetchData and reports
 * completion via the given callback. handleMessage is overridden empty, so the response body is
 * not read.
 */
package com.iss.yimi.activity.mine.operate;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

/**
 * 修改个人信息请求
 */
public class AccountInfoOperate extends BaseOperate {
	
	public void request(Context context, Bundle bundles,
			OperateCallback operate) {
		super.fetchData(context, ApiUrls.getUpdateBaseUrl(), bundles,
				operate);
	}
	
	@Override
	public void handleMessage(JSONObject json) {
	
	}
	
}
