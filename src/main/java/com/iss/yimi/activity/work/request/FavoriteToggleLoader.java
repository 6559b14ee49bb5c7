/*
 * Calls the job-detail-unstable URL. When fetchData's callback finishes, it posts a message with
 * the caller's what code and this loader to the given Handler. The response is only logged, not
 * stored, so the receiver gets no parsed fields.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.LogUtils;

import org.json.JSONObject;

public class FavoriteToggleLoader extends BaseOperate {

    public void load(Context context, Bundle bundle, final Handler handler, final int what) {
        super.fetchData(context, (ApiUrls.getJobDetailUnstableUrl()), bundle, new OperateCallback() {
            @Override
            public void onFinished() {
                Message msg = handler.obtainMessage(what, FavoriteToggleLoader.this);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void handleMessage(JSONObject json) {
        // Logged at error level under the tag WorkDetailFavoriteOperate. Nothing is kept for the
        // Handler's receiver.
        LogUtils.e("WorkDetailFavoriteOperate", "json:" + json.toString());
    }
}
