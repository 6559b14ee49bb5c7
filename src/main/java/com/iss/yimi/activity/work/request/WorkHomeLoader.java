/*
 * Loads the work home screen from the hot-search-all URL. load sends the request and, when done,
 * posts this loader to the caller's Handler under the given what code. handleMessage reads the
 * paging, job count, display flag, explanation texts and overdue flag. It then appends areas,
 * welfares, tags and jobs to lists that persist across responses. Setters let callers swap the
 * category lists, and the public fields can be read or changed directly.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 加载列表请求类 */

public class WorkHomeLoader extends BaseOperate {
    private ArrayList<WorkItem> works = null;

    /**
     * Stays -1 until a response arrives, and is reset to -1 when a response has no works.
     */
    private int currentPage = -1;

    private int jobCounts = 0;

    /**
     * Public, and also exposed by getIsDisplay. It is -1 before any response and 0 when a response
     * lacks is_display.
     */
    public int isDisplay = -1;

    public String explainApi = "";
    public String recommendExplain = "";
    public String recommendJobExplain = "";

    /**
     * The category lists start empty and only grow as responses are handled, unless they are
     * replaced through the setters.
     */
    private ArrayList<CategoryItem> areas = new ArrayList<CategoryItem>();

    private ArrayList<CategoryItem> welfares = new ArrayList<CategoryItem>();


    private ArrayList<CategoryItem> tags = new ArrayList<CategoryItem>();

    public int existOverdueWork = 0;
    private double latitude = 0;// 纬度
    private double longitude = 0;// 经度

    public WorkHomeLoader() {
        works = new ArrayList<WorkItem>();
        // The location is captured once at construction, and every distance computed later uses
        // it.
        latitude = LocationHelper.getInstance().getLatitude();
        longitude = LocationHelper.getInstance().getLongitude();
    }


    public ArrayList<CategoryItem> getAreas() {
        return areas;
    }

    /** 设置区域 */
    public void setmArea(ArrayList<CategoryItem> areas) {
        // The given list is used as is, so later responses append area items to it.
        this.areas = areas;
    }

    public ArrayList<CategoryItem> getWelfares() {
        return welfares;
    }

    public void setmWelfare(ArrayList<CategoryItem> welfares) {
        this.welfares = welfares;
    }

    public ArrayList<CategoryItem> getTags() {
        return tags;
    }

    public void setmTag(ArrayList<CategoryItem> tags) {
        this.tags = tags;
    }

    public String getRecommendJobExplain() {
        return recommendJobExplain;
    }

    public void setRecommend_job_explain(String recommend_job_explain) {
        this.recommendJobExplain = recommend_job_explain;
    }

    public ArrayList<WorkItem> getWorks() {
        return works;
    }

    public void load(Context context, Bundle bundle, final Handler handler,
            final int what) {
        super.fetchData(context, (ApiUrls.getHotSearchAllUrl()), bundle,
                new OperateCallback() {

                    @Override
                    public void onFinished() {
                        Message msg = handler.obtainMessage(what,
                                WorkHomeLoader.this);
                        handler.sendMessage(msg);
                    }
                });
    }

    @Override
    public void handleMessage(JSONObject json) {
        currentPage = json.optInt("current_page", -1);
        // No default is given, so a missing job_counts reads as 0.
        jobCounts = json.optInt("job_counts");
        isDisplay = json.optInt("is_display", 0);
        explainApi = json.optString("explain_api", "");
        recommendExplain = json.optString("recommend_explain", "");
        recommendJobExplain = json.optString("recommend_job_explain", "");
        existOverdueWork = json.optInt("exist_overdue_work", 0);

        // Each category array is optional; a missing one leaves its list unchanged. Welfare items
        // get type 2 and an image URL, and tag items get type 4.
        JSONArray jsonArray = json.optJSONArray("area");
        if (jsonArray != null) {
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            CategoryItem item = null;
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                item = new CategoryItem();
                item.setKey(jsonObject.optString("key"));
                item.setValue(jsonObject.optString("district"));
                areas.add(item);
            }
        }

        jsonArray = json.optJSONArray("welfare");
        if (jsonArray != null) {
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            CategoryItem item = null;
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                item = new CategoryItem();
                item.setKey(jsonObject.optString("key"));
                item.setType(2);
                item.setUrl(jsonObject.optString("img_url"));
                item.setValue(jsonObject.optString("name"));
                welfares.add(item);
            }
        }

        jsonArray = json.optJSONArray("tag");
        if (jsonArray != null) {
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            CategoryItem item = null;
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                item = new CategoryItem();
                item.setKey(jsonObject.optString("key"));
                item.setType(4);
                item.setValue(jsonObject.optString("name"));
                tags.add(item);
            }
        }

        JSONArray array = json.optJSONArray("works");
        // With no works the page is reset to -1, even if current_page was present. For example,
        // current_page 4 with an empty works array leaves currentPage at -1.
        if (array == null || array.length() == 0) {
            currentPage = -1;
        } else {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                WorkItem item = new WorkItem(array.optJSONObject(i));
                // The distance runs from the job's coordinates to the position read in the
                // constructor.
                item.setDistance(FormatDataUtils.haversineDistance(item.getJob()
                        .getLat(), item.getJob().getLng(), latitude, longitude));
                works.add(item);
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getJobCounts() {
        return jobCounts;
    }

    public int getIsDisplay() {
        return isDisplay;
    }


    public int getExistOverdueWork() {
        return existOverdueWork;
    }

    public String getRecommendExplain() {
        return recommendExplain;
    }

    public void setRecommend_explain(String recommend_explain) {
        this.recommendExplain = recommend_explain;
    }

    public String getExplainApi() {
        return explainApi;
    }
}
