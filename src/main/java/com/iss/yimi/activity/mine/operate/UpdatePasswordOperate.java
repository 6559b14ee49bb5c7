/*
 * Posts the password-change bundle to the update-password endpoint. It logs the URL before the
 * request and the raw reply before handing it to the base class.
 */
package com.iss.yimi.activity.mine.operate;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.LogUtils;

import org.json.JSONObject;

public class UpdatePasswordOperate extends BaseOperate {

    public void request(Context context, Bundle bundles,
            OperateCallback operate) {
        LogUtils.e("mine", "UpdPasswdOperate request  url:"+ApiUrls.getUpdatePasswdUrl());
        super.fetchData(context, ApiUrls.getUpdatePasswdUrl(), bundles,
                operate);
    }

    @Override
    public void handleMessage(JSONObject json) {
    	LogUtils.e("mine", "UpdPasswdOperate json:"+json.toString());
        // The base class handleMessage still runs after logging, so its default reply handling is
        // kept.
        super.handleMessage(json);
    }

}
