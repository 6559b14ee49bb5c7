/*
 * Posts params to the report-user URL through fetchData, with no reply parsing of its own.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

public class StatusRequest extends BaseOperate {

	public void request(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getReportUserUrl(), params, callback);
	}
}
