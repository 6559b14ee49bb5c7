/*
 * Requests a page of the store list and exposes what the response holds: the page number, a
 * display flag, an explanation text, a next-page flag and the raw data array. request posts this
 * request to the caller's handler, with requestCode as what, once the callback's onFinished runs,
 * and the receiver reads the fields through the getters. handleMessage overwrites every field on
 * each response rather than adding to them.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkPageRequest extends BaseOperate {
    private int page = -1;
    /**
     * Starts at -1, while a parsed response that lacks is_display sets it to 0.
     */
    public int isDisplay = -1;
    public String explainApi = "";
    private boolean hasNextPage = false;
    private JSONArray dataList;

    public int getIsDisplay() {
        return isDisplay;
    }

    public String getExplainApi() {
        return explainApi;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean has) {
        this.hasNextPage = has;
    }

    public JSONArray getDataList() {
        return dataList;
    }

    public void setDataList(JSONArray list) {
        this.dataList = list;
    }

    public void request(final Context context, Bundle param,
            final Handler handler, final int requestCode) {
        String url = ApiUrls.getStoreListUrl();
        super.fetchData(context, url, param, new OperateCallback() {

            @Override
            public void onFinished() {
                handler.sendMessage(handler.obtainMessage(requestCode,
                        WorkPageRequest.this));
            }

        });
    }

    @Override
    public void handleMessage(JSONObject response) {
        page = response.optInt("current_page", -1);
        isDisplay = response.optInt("is_display", 0);
        explainApi = response.optString("explain_api", "");
        // Only the value 1 counts as a next page; 0, 2 or a missing key all give false.
        hasNextPage = response.optInt("have_next_page", 0) == 1;
        // This is null when data_list is absent or is not an array.
        dataList = response.optJSONArray("data_list");
    }

    public void setIs_display(int is_display) {
        this.isDisplay = is_display;
    }

    public void setExplain_api(String explain_api) {
        this.explainApi = explain_api;
    }

}
