/*
 * Requests a list from the my-lottery URL through BaseOperate.fetchData and collects each element
 * of the response's list array as a raw JSONObject in items.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

public class TalkListService extends BaseOperate {
    /**
     * Appended to on every response and never cleared, so repeated loads on one instance
     * accumulate entries.
     */
    private ArrayList<JSONObject> items = null;

    public TalkListService() {
        items = new ArrayList<JSONObject>();
    }

    public ArrayList<JSONObject> getItems() {
        return items;
    }

    public void load(Context context, Bundle para, OperateCallback cb) {
        super.fetchData(context, ApiUrls.getMyLotteryUrl(), para, cb);
    }

    @Override
    public void handleMessage(JSONObject object) {
        JSONArray arr = object.optJSONArray("list");
        if (arr != null && arr.length() != 0) {
            int len = arr.length();
            for (int k = 0; k < len; k++) {
                // optJSONObject yields null for a non-object element, and that null is added
                // as-is.
                JSONObject item = arr.optJSONObject(k);
                items.add(item);
            }
        }
    }
}
