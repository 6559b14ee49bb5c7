/*
 * Uses the same request and parsing as its base class, against the same apply-job URL. The
 * difference is that the centers list lives in this class's own field, which the overridden
 * getCenters and setArrayList use.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.ServiceCenterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCenterListLoader extends ServiceCenterBaseLoader {
    /**
     * This field hides the base class's centers. The base methods never touch it, so it is set
     * only here or through setArrayList.
     */
    private ArrayList<ServiceCenterItem> centers;

    @Override
    public ArrayList<ServiceCenterItem> getCenters() {
        return centers;
    }

    @Override
    public void setArrayList(ArrayList<ServiceCenterItem> arrayList) {
        centers = arrayList;
    }

    @Override
    public void load(Context context, Bundle bundle, OperateCallback callback) {
        super.fetchData(context, (ApiUrls.getApplyJobUrl()), bundle, callback);
    }

    @Override
    public void handleMessage(JSONObject json) {
        // Stores the response through the base setter, so getData works as it does in the base
        // class.
        setData(json);
        if(getErrorCode() != 2069) {
            return;
        }
        // Only code 2069 reaches here; any other code leaves this class's centers as they were.
        JSONArray jsonArray = json.optJSONObject("resultData").optJSONArray("data");
        if(jsonArray != null) {
            centers = new ArrayList<ServiceCenterItem>();
            int len = jsonArray.length();
            for(int i = 0; i < len; i++) {
                centers.add(new ServiceCenterItem(jsonArray.optJSONObject(i)));
            }
        }
    }
}
