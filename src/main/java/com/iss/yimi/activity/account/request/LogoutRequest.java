/*
 * Sends the given params to the URL from ApiUrls.getLogoutUrl through BaseOperate.fetchData and
 * reports to the caller's callback, leaving the reply unprocessed.
 */
package com.iss.yimi.activity.account.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

public class LogoutRequest extends BaseOperate {


    public void request(Context context, Bundle params, OperateCallback callback) {
        super.fetchData(context, ApiUrls.getLogoutUrl(), params, callback);
    }

    @Override
    public void handleMessage(JSONObject data) {
    }
}
