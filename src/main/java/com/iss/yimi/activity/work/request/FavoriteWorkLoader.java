/*
 * Requests the list-apply-detail URL. For each response it appends every object under
 * resultData.data to the items list. Callers read that list through getItems or replace it with
 * setArrayList.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 加载列表请求类 */

public class FavoriteWorkLoader extends BaseOperate {
    private ArrayList<JSONObject> items = null;

    public FavoriteWorkLoader() {
        items = new ArrayList<JSONObject>();
    }

    public ArrayList<JSONObject> getItems() {
        return items;
    }

    /**
     * Only the reference is swapped, so later responses append to the list passed in, not to a
     * copy.
     */
    public void setArrayList(ArrayList<JSONObject> arrayList) {
        items = arrayList;
    }

    public void load(Context context, Bundle bundle, OperateCallback callback) {
        super.fetchData(context, (ApiUrls.getListApplyDetailUrl()), bundle, callback);
    }

    @Override
    public void handleMessage(JSONObject json) {

        JSONArray array = json.optJSONObject("resultData").optJSONArray("data");
        // An empty or missing data array adds nothing and leaves earlier items in place.
        if(array == null || array.length() == 0) {
            return;
        } else {
            int len = array.length();
            for(int i = 0; i < len; i++) {
                items.add(array.optJSONObject(i));
            }
        }
    }
}
