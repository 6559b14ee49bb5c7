/*
 * Runs a job search and turns each entry of the response's jobs array into a WorkItem. It keeps a
 * running list along with the page number and the total job count. request sends the search URL
 * through the base class's fetchData, and handleMessage updates the paging state before appending
 * items. Nothing clears the list, so repeated calls add to the same results.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListRequest extends BaseOperate {
    private ArrayList<WorkItem> items = null;
    private int currentPage = -1;
    private int jobCounts = 0;

    public JobListRequest() {
        items = new ArrayList<WorkItem>();
    }

    public ArrayList<WorkItem> getItems() {
        return items;
    }

    public void request(final Context context, Bundle param,
            final OperateCallback callback) {
        String url = ApiUrls.getSearchJobUrl();
        super.fetchData(context, url, param, callback);
    }

    @Override
    public void handleMessage(JSONObject response) {
        currentPage = response.optInt("current_page", -1);
        jobCounts = response.optInt("job_counts", 0);
        JSONArray jsonArray = response.optJSONArray("jobs");
        if (jsonArray == null || 0 == jsonArray.length()) {
            currentPage = -1;
            return;
        }
        // A non-empty page moves the stored page one past the server's value: current_page 1
        // becomes 2, and a missing current_page (-1) becomes 0. An empty or missing jobs array
        // resets it to -1 instead.
        currentPage++;

        int size = jsonArray.length();
        WorkItem item = null;
        for (int i = 0; i < size; i++) {
            item = new WorkItem(jsonArray.optJSONObject(i));
            items.add(item);
        }

    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getJobCounts() {
        return jobCounts;
    }

}
