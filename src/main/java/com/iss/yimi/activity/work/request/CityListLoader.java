/*
 * Loads the city list and the recommended cities. handleMessage turns each entry of workplace.list
 * into a SelectCity. It turns each entry of the top-level recommand_city array into a CategoryItem
 * keyed by city id, with the city name as value. Both lists are created once in the constructor
 * and are appended to on every response.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.SelectCity;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.view.CategorySelectView.CategoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**城市列表加载类 */
public class CityListLoader extends BaseOperate {
    private ArrayList<SelectCity> cities = null;
    private ArrayList<CategoryItem> recommendCities;

    public CityListLoader() {
        cities = new ArrayList<SelectCity>();
        recommendCities = new ArrayList<CategoryItem>();
    }

    public ArrayList<SelectCity> getCities() {
        return cities;
    }


    public ArrayList<CategoryItem> getRecommendCities() {
        return recommendCities;
    }

    public void load(Context context, Bundle bundle, OperateCallback callback) {
        super.fetchData(context, (ApiUrls.getRecommendCitiesUrl()), bundle, callback);
    }

    @Override
    public void handleMessage(JSONObject json) {

        JSONObject jsonObj = json.optJSONObject("workplace");
        JSONArray jsonArray = jsonObj.optJSONArray("list");
        // Recommended cities are parsed only inside this branch, so a response without
        // workplace.list fills neither list.
        if(jsonArray != null) {
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            SelectCity city = null;
            for(int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                city = new SelectCity();

                city.setCityId(jsonObject.optString("city_id"));
                city.setCityName(jsonObject.optString("city_name"));
                cities.add(city);
            }
            // 取推荐城市
            JSONArray listArray = json.optJSONArray("recommand_city");
            int length = listArray.length();
            JSONObject jb = null;
            CategoryItem item = null;
            for(int i = 0; i < length; i++) {
                jb = listArray.optJSONObject(i);
                item = new CategoryItem();
                item.setValue(jb.optString("city_name"));
                item.setKey(jb.optString("city_id"));
                // The id is the position in recommand_city, counted from 0, so the third
                // recommended city gets id 2.
                item.setId(i);
                recommendCities.add(item);
            }
        }
    }
}
