/*
 * Sends a request to the job detail URL. When fetchData's callback finishes, it posts a message
 * that carries this object and the caller's what code to the given Handler. The response is not
 * parsed, so the receiver gets only this object.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

public class WorkApplyRequest extends BaseOperate {

    public void load(Context context, Bundle bundle, final Handler handler, final int what) {
        super.fetchData(context, (ApiUrls.getJobDetailUrl()), bundle, new OperateCallback() {

            @Override
            public void onFinished() {
                Message msg = handler.obtainMessage(what, WorkApplyRequest.this);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void handleMessage(JSONObject json) {}
}
