/*
 * Fetches from the hot-words-title URL through the base class's fetchData. When the callback's
 * onFinished runs, it posts a message to the caller's handler with requestCode as what and this
 * request as obj.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

public class SimpleWorkRequest extends BaseOperate {
    public void request(final Context context, Bundle param,
            final Handler handler, final int requestCode) {
        String url = ApiUrls.getHotWordsTitleUrl();
        super.fetchData(context, url, param, new OperateCallback() {

            @Override
            public void onFinished() {
                handler.sendMessage(handler.obtainMessage(requestCode,
                        SimpleWorkRequest.this));
            }

        });
    }
}
