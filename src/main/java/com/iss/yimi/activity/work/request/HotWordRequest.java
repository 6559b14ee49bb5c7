/*
 * Fetches hot-word entries, keeps each JSON object from the response's list array, and can store
 * the raw response. request gives the base class's fetchData an anonymous callback whose
 * onFinished posts a message to the caller's handler, with requestCode as what and this request as
 * obj, so the receiver can read getItems. handleMessage saves the whole response before parsing so
 * that saveInfo can store it later.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotWordRequest extends BaseOperate {

    private ArrayList<org.json.JSONObject> items = null;

    private JSONObject response = null;

    public HotWordRequest() {
        items = new ArrayList<org.json.JSONObject>();
    }

    public ArrayList<org.json.JSONObject> getItems() {
        return items;
    }

    public void request(final Context context, final Bundle param,
            final Handler handler, final int requestCode) {
        String url = ApiUrls.getHotWordsUrl();
        super.fetchData(context, url, param, new OperateCallback() {

            @Override
            public void onFinished() {
                handler.sendMessage(handler.obtainMessage(requestCode,
                        HotWordRequest.this));
            }

        });
    }

    @Override
    public void handleMessage(JSONObject response) {
        this.response = response;
        JSONArray jsonArray = response.optJSONArray("list");
        if (jsonArray == null || 0 == jsonArray.length()) {
            return;
        }
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            items.add(jsonArray.optJSONObject(i));
        }
    }

    /**
     * Writes the URL-encoded response text under hot_words in the private work_Info preferences,
     * and commit writes it synchronously. handleMessage must have run first, since response is
     * null until then.
     */
    public void saveInfo(Context context) {
        SharedPreferences info = context.getSharedPreferences("work_Info",
                Context.MODE_PRIVATE);
        info.edit().putString("hot_words", URLEncoder.encode(response.toString()))
                .commit();
    }

}
