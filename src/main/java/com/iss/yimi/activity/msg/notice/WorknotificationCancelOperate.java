/*
 * Sends a cancel request with the caller's parameters and reads the reply's message into txtMsg.
 * When fetchData finishes, the operate hands itself to the caller's Handler as the obj of a
 * message with the given what.
 */
package com.iss.yimi.activity.msg.notice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.LogUtils;

import org.json.JSONObject;

public class WorknotificationCancelOperate extends BaseOperate {
	
	public String txtMsg = null;
	public WorknotificationCancelOperate(){
		
	}
	public void sendCancel(Context context,Bundle params,final Handler handler,final int what){
		super.fetchData(context, ApiUrls.getCancelAuditionUrl(), params, new OperateCallback() {
			@Override
			public void onFinished() {
				handler.sendMessage(handler.obtainMessage(what, WorknotificationCancelOperate.this));
			}
		});
	}

	@Override
	public void handleMessage(JSONObject json) {
		LogUtils.e("WorknotificationCancelInterfaceOperate", "json:"+json);
		String i_result = json.optString("result", "");
		// txt_msg is kept only when result is "ok"; any other reply leaves txtMsg as it was, null
		// on a fresh instance.
		if(i_result.equals("ok")){
			this.txtMsg = json.optString("txt_msg", "");
			return;
		}
	}

	public String getTxtMsg() {
		return txtMsg;
	}
}
