/*
 * Sends an add-like request through BaseOperate.fetchData and reads back the created praise:
 * handleMessage takes the first praise_list entry and builds a Praise from it, which getPraise
 * then returns.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.activity.service.model.Praise;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseService extends BaseOperate {
    /**
     * Stays null unless a response carries a first praise_list entry with a non-empty praise_id.
     */
    private Praise praise = null;

    public PraiseService() {

    }

    public Praise getPraise() {
        return praise;
    }

    public void load(Context context, Bundle params, OperateCallback cb) {
        super.fetchData(context, ApiUrls.getAddLikeUrl(), params, cb);
    }

    @Override
    public void handleMessage(JSONObject object) {
        JSONArray list = object.optJSONArray("praise_list");
        if (list != null) {
            // Only index 0 is read; any further entries are ignored.
            JSONObject obj = list.optJSONObject(0);
            if (obj != null && !StringUtils.isEmptyString(obj.optString("praise_id", ""))) {
                praise = parsePraise(obj);
            }
        }
    }

    private Praise parsePraise(JSONObject json) {
        // The analytics events fire here, so they happen only after an entry has passed the
        // praise_id check and the request succeeded.
        if (isSuccess()) {
            MobclickAgent.onEvent(getContext(), "micun_talk_praise");
            TCAgent.onEvent(getContext(), "micun_talk_praise");
        }
        Praise praise = new Praise();
        praise.setPraise_id(json.optString("praise_id"));
        praise.setAccount(json.optString("account"));
        praise.setUser_name(json.optString("user_name"));
        // Without an avatar key, head_portrait is left unset.
        if (json.has("avatar")) {
            praise.setHead_portrait(json.optString("avatar"));
        }
        return praise;
    }

}
