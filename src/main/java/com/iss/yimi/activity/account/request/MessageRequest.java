/*
 * Fetches from the ApiUrls.getBandMobileUrl address. Once BaseOperate reports the request
 * finished, it posts a message to the given Handler carrying the caller's what code, with this
 * request as obj.
 */
package com.iss.yimi.activity.account.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

public class MessageRequest extends BaseOperate {
    public void fetchAndNotify(Context context, Bundle params, final Handler handler, final int what) {
        super.fetchData(context, ApiUrls.getBandMobileUrl(), params, new OperateCallback() {

            @Override
            public void onFinished() {
                Message msg = handler.obtainMessage(what, MessageRequest.this);
                handler.sendMessage(msg);
            }
        });
    }
}
