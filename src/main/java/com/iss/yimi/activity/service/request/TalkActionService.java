/*
 * Sends a delete-like request via BaseOperate.fetchData; handleMessage ignores the response body,
 * so this service exposes no parsed result of its own.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

public class TalkActionService extends BaseOperate {
    public TalkActionService() {
    }

    public void load(Context context, Bundle params, OperateCallback cb) {
        super.fetchData(context, ApiUrls.getDelLikeUrl(), params, cb);
    }

    @Override
    public void handleMessage(JSONObject object) {
    }
}
