/*
 * Posts params to the ApiUrls.getMicunJubaoUrl endpoint through fetchData and defines no reply
 * parsing of its own; the callback is the caller's only signal.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

/**
 * 数据请求，仅联网不返回数据
 */
public class DataRequest extends BaseOperate
{

	public void request(Context context, Bundle params, OperateCallback callback)
	{
		super.fetchData(context, ApiUrls.getMicunJubaoUrl(), params, callback);
	}
}
