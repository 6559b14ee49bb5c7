/*
 * Loads the home-page data: filter categories (areas, welfares, tags) and a job list. load records
 * the requested page and city from the bundle, sends the request, and on completion posts this
 * loader to the caller's Handler with the given what code. handleMessage keeps the raw response,
 * reads count, and turns each array into CategoryItem or WorkItem objects. These are appended to
 * lists created once in the constructor. saveInfo later stores the kept response in the work_Info
 * preferences.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.view.CategorySelectView.CategoryItem;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**首页数据加载类  */
public class HomeDataLoader extends BaseOperate {
    private ArrayList<CategoryItem> areas = null;
    private ArrayList<CategoryItem> welfares = null;
    private ArrayList<CategoryItem> tags = null;
    private ArrayList<WorkItem> works = null;
    /**
     * Starts at 30, which is also the fallback when a response has no count.
     */
    private int count = 30;
    private JSONObject response = null;
    private double latitude = 0;// 纬度
    private double longitude = 0;// 经度
    public HomeDataLoader() {
        areas = new ArrayList<CategoryItem>();
        welfares = new ArrayList<CategoryItem>();
        tags = new ArrayList<CategoryItem>();
        works = new ArrayList<WorkItem>();
        // The device position is read once here, so distances for every later response use this
        // position, not a fresh one.
        latitude = LocationHelper.getInstance().getLatitude();
        longitude = LocationHelper.getInstance().getLongitude();
    }

    public ArrayList<CategoryItem> getAreas() {
        return areas;
    }


    public ArrayList<CategoryItem> getWelfares() {
        return welfares;
    }

    public ArrayList<CategoryItem> getTags() {
        return tags;
    }

    public ArrayList<WorkItem> getWorks() {
        return works;
    }

    public int getCount() {
        return count;
    }

    /** The page asked for: the answer is that page's, whatever page the list has reached since. */
    private int page = 1;

    public int getPage() {
        return page;
    }

    /** The city asked for ("" for none): the answer is that city's, whatever city the list shows since. */
    private String cityId = "";

    public String getCityId() {
        return cityId;
    }

    public void load(Context context, Bundle bundle, final Handler handler, final int what) {
        // Read before the request is sent. A missing page means 1, and a non-numeric string makes
        // parseInt throw NumberFormatException, so no request goes out.
        page = Integer.parseInt(bundle.getString("page", "1"));
        cityId = bundle.getString("city_id", "");
        super.fetchData(context, (ApiUrls.getHomeJobUrl()), bundle, new OperateCallback() {

            @Override
            public void onFinished() {
                Message msg = handler.obtainMessage(what, HomeDataLoader.this);
                handler.sendMessage(msg);
            }
        });
    }


    @Override
    public void handleMessage(JSONObject json) {
        response = json;
        count = json.optInt("count", 30);
        // Each array is optional, and a missing one leaves its list unchanged. Area items use
        // district as their display value.
        JSONArray jsonArray = json.optJSONArray("area");
        if(jsonArray != null) {
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            CategoryItem item = null;
            for(int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                item = new CategoryItem();
                item.setKey(jsonObject.optString("key"));
                item.setValue(jsonObject.optString("district"));
                areas.add(item);
            }
        }

        jsonArray = json.optJSONArray("welfare");
        if(jsonArray != null) {
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            CategoryItem item = null;
            for(int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                item = new CategoryItem();
                item.setKey(jsonObject.optString("key"));
                // Welfare items get type 2 and an image URL; tag items below get type 4 and no
                // URL.
                item.setType(2);
                item.setUrl(jsonObject.optString("img_url"));
                item.setValue(jsonObject.optString("name"));
                welfares.add(item);
            }
        }

        jsonArray = json.optJSONArray("tag");
        if(jsonArray != null) {
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            CategoryItem item = null;
            for(int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                item = new CategoryItem();
                item.setKey(jsonObject.optString("key"));
                item.setType(4);
                item.setValue(jsonObject.optString("name"));
                tags.add(item);
            }
        }

        // Jobs are appended to works, so handling a second page adds to the first page's jobs
        // rather than replacing them.
        jsonArray = json.optJSONArray("works");
        if(jsonArray != null) {
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            WorkItem item = null;
            for(int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                item = new WorkItem(jsonObject);
                // The distance runs from the job's coordinates to the position captured in the
                // constructor.
                item.setDistance(FormatDataUtils.haversineDistance(item.getJob().getLat(), item.getJob().getLng(), latitude, longitude));
                works.add(item);
            }
        }
    }


    /**
     * Call this only after handleMessage, because response is null before then. It stores the
     * URL-encoded JSON text under home_words with commit.
     */
    public void saveInfo(Context context) {
        context.getSharedPreferences("work_Info", Context.MODE_PRIVATE).edit().putString("home_words", URLEncoder.encode(response.toString())).commit();
    }

}
