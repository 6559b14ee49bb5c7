/*
 * Fetches search-key suggestions and merges two arrays of the response into one list of raw JSON
 * objects. request passes the search-key URL and parameters to the base class's fetchData.
 * handleMessage appends every job entry first and then every qiye entry, so the list keeps that
 * order.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobAndCompanyListRequest extends BaseOperate {

    private ArrayList<org.json.JSONObject> items = null;

    public JobAndCompanyListRequest() {
        items = new ArrayList<org.json.JSONObject>();
    }

    public ArrayList<org.json.JSONObject> getItems() {
        return items;
    }

    public void request(final Context context, final Bundle param,
            final OperateCallback callback) {
        String url = ApiUrls.getSearchKeyUrl();
        super.fetchData(context, url, param, callback);
    }

    @Override
    public void handleMessage(JSONObject response) {
        JSONArray jobArray = response.optJSONArray("job");
        if (jobArray != null) {
            int size = jobArray.length();
            for (int i = 0; i < size; i++) {
                // optJSONObject yields null for an element that is not an object, so such an
                // element is added to the list as null.
                items.add(jobArray.optJSONObject(i));
            }
        }

        JSONArray qiyeArray = response.optJSONArray("qiye");
        if (qiyeArray != null) {
            int size = qiyeArray.length();
            for (int i = 0; i < size; i++) {
                items.add(qiyeArray.optJSONObject(i));
            }
        }
    }
}
