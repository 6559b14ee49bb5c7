/*
 * Requests the apply-job URL and keeps the whole response in data. Only when getErrorCode()
 * returns 2069 does it also build the centers list from resultData.data, one ServiceCenterItem per
 * entry. Subclasses reuse this flow with their own centers field and URL.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.ServiceCenterItem;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCenterBaseLoader extends BaseOperate {
    private JSONObject data;
    private ArrayList<ServiceCenterItem> centers;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public ArrayList<ServiceCenterItem> getCenters() {
        return centers;
    }

    public void setArrayList(ArrayList<ServiceCenterItem> arrayList) {
        centers = arrayList;
    }

    public void load(Context context, Bundle bundle, OperateCallback callback) {
        super.fetchData(context, (ApiUrls.getApplyJobUrl()), bundle, callback);
    }

    @Override
    public void handleMessage(JSONObject json) {
        data = json;
        // For any other code, centers keeps its previous value, which is null if it was never set.
        if(getErrorCode() != 2069) {
            return;
        }
        JSONArray jsonArray = json.optJSONObject("resultData").optJSONArray("data");
        if(jsonArray != null) {
            // Each response creates a new list, which replaces the earlier centers rather than
            // extending them.
            centers = new ArrayList<ServiceCenterItem>();
            int len = jsonArray.length();
            for(int i = 0; i < len; i++) {
                centers.add(new ServiceCenterItem(jsonArray.optJSONObject(i)));
            }

        }

    }
}
