/*
 * Sends a request to the delete-favorite-job URL with the caller's bundle and callback. The
 * response is not parsed, so callers learn only that the callback ran.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

public class DelFavJobRequest extends BaseOperate {

    public void load(Context context, Bundle bundle, OperateCallback callback) {
        super.fetchData(context, (ApiUrls.getDelFavJobUrl()), bundle, callback);
    }


    @Override
    public void handleMessage(JSONObject json) {

    }
}
