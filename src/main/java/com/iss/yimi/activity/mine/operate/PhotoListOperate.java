/*
 * Fetches the picture list and appends each element of photo_list to photos, which the caller
 * reads with getPhotos after the callback.
 */
package com.iss.yimi.activity.mine.operate;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看图片列表信息请求
 */
public class PhotoListOperate extends BaseOperate {
    
    private ArrayList<JSONObject> photos = null;
    
    public PhotoListOperate() {
        photos = new ArrayList<JSONObject>();
    }
    
    public ArrayList<JSONObject> getPhotos() {
        return photos;
    }
    
    public void request(Context context, Bundle bundles, OperateCallback operate) {
        super.fetchData(context, ApiUrls.getMiyouPicUrl(), bundles, operate);
    }
    
    
    @Override
    public void handleMessage(JSONObject json) {
        JSONArray array = json.optJSONArray("photo_list");
        if (array != null) {
            final int size = array.length();
            for (int i = 0; i < size; i++) {
                // optJSONObject yields null for an element that is not an object, so photos may
                // hold nulls. Nothing is cleared between requests.
                photos.add(array.optJSONObject(i));
            }
        }
    }
    
    
}
