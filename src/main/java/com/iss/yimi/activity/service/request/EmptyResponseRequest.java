/*
 * Posts params to the lottery share URL through fetchData; the empty handleMessage discards the
 * parsed reply, so only the callback reports completion.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

/**
 * 只有请求没有解析返回的回掉
 *
 */
public class EmptyResponseRequest extends BaseOperate
{

	public void request(Context context, Bundle params, OperateCallback callback)
	{
		super.fetchData(context, ApiUrls.getLotteryShareUrl(), params, callback);
	}
	
	@Override
	public void handleMessage(JSONObject result)
	{
		
	}
}
