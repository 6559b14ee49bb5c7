/*
 * Sends the given params to the URL from ApiUrls.getMobileVerifyUrl through BaseOperate.fetchData
 * and leaves the reply unprocessed.
 */
package com.iss.yimi.activity.account.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

public class VerifyCodeRequest extends BaseOperate {

    public static final String CODE_ZERO = "0";
    public static final String CODE_TWO  = "2";
    public static final String CODE_THREE  = "3";
    /**
     * 1000 * 60 = 60,000 milliseconds, which is one minute.
     */
    public static final int TIMEOUT_MS = 1000 * 60;

    public void request(Context context,Bundle params,OperateCallback callback){
        super.fetchData(context, ApiUrls.getMobileVerifyUrl(), params, callback);
    }

    @Override
    public void handleMessage(JSONObject data) {
    }

}
