/*
 * Posts the caller's bundle unchanged to the user-status URL through fetchData and ignores the
 * reply, so results reach the caller only through the supplied callback.
 */
package com.iss.yimi.activity.msg.notice;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

public class NoticeSendOperate extends BaseOperate {

	public void sendRequest(Context context, Bundle paramBundle, OperateCallback operateCallback) {
		super.fetchData(context, ApiUrls.getUserStatusUrl(), paramBundle, operateCallback);
	}

	@Override
	public void handleMessage(JSONObject jsonObject) {

	}

}
