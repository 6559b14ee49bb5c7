/*
 * Loads the home-page advertisements. load sends the request and, when it finishes, posts this
 * loader to the caller's Handler under the given what code. handleMessage keeps the whole response
 * and appends each advertise entry. saveInfo stores that kept response in the work_Info
 * preferences.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**首页广告  */
public class HomeAdvertiseLoader extends BaseOperate {
    private ArrayList<JSONObject> advertises = null;
    private JSONObject response = null;

    public HomeAdvertiseLoader() {
        advertises = new ArrayList<JSONObject>();
    }


    public ArrayList<JSONObject> getAdvertises() {
        return advertises;
    }

    public void load(Context context, Bundle bundle, final Handler handler, final int what) {
        super.fetchData(context, (ApiUrls.getHomeAdvertiseUrl()), bundle, new OperateCallback() {

            @Override
            public void onFinished() {
                Message msg = handler.obtainMessage(what, HomeAdvertiseLoader.this);
                handler.sendMessage(msg);
            }
        });
    }


    @Override
    public void handleMessage(JSONObject json) {
        // Kept so that saveInfo can persist the raw response.
        response = json;
        JSONArray jsonArray = json.optJSONArray("advertise");
        // A missing or empty advertise array adds nothing and leaves earlier advertisements in the
        // list.
        if(jsonArray != null && jsonArray.length() > 0) {
            int len = jsonArray.length();
            for(int i = 0; i < len; i++) {
                advertises.add(jsonArray.optJSONObject(i));
            }
        }
    }


    /**
     * Call this only after a response has been handled, because response is null before then. The
     * JSON text is URL-encoded and written under home_advertise with commit, which writes
     * synchronously.
     */
    public void saveInfo(Context context) {
        context.getSharedPreferences("work_Info", Context.MODE_PRIVATE).edit().putString("home_advertise", URLEncoder.encode(response.toString())).commit();
    }
}
