/*
 * Loads a page of applied-work entries and flattens them into one list for display, adding a
 * header entry of type 0 before each run of entries that share a group name. request stores the
 * group name that ended the previous page and then fetches through the base class's fetchData.
 * handleMessage reads the total count and walks the page, so a page that continues the previous
 * group gets no repeated header. The list is only ever appended to, so one instance collects every
 * page it parses.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.ApplyWorkItem;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppliedWorkListRequest extends BaseOperate {
    private ArrayList<ApplyWorkItem> items = null;
    private int count = 0;
    private int size = 0;
    /**
     * Group name of the most recent header; it is seeded by the caller in request and updated
     * while parsing.
     */
    private String lastGroupName;

    public AppliedWorkListRequest() {
        items = new ArrayList<ApplyWorkItem>();
    }

    public ArrayList<ApplyWorkItem> getItems() {
        return items;
    }

    public void request(final Context context, Bundle param,
            String mLastGroupName, final OperateCallback callback) {
        lastGroupName = mLastGroupName;
        String url = ApiUrls.getListApplyUrl();
        super.fetchData(context, url, param, callback);
    }

    @Override
    public void handleMessage(JSONObject response) {
        JSONObject resultData = response.optJSONObject("resultData");
        JSONObject data = resultData.optJSONObject("data");
        count = data.optInt("count");
        JSONArray dataList = data.optJSONArray("data");
        if (dataList == null || 0 == dataList.length()) {
            return;
        }
        // Counts only the raw entries on this page, not the added headers; an empty page returns
        // above and leaves the previous size in place.
        size = dataList.length();
        ApplyWorkItem item = null;
        for (int i = 0; i < size; i++) {
            item = new ApplyWorkItem(dataList.optJSONObject(i));
            // With lastGroupName A and a page of A, A, B, a header is added only before B; passing
            // null puts a header before the first entry.
            if (lastGroupName == null
                    || !lastGroupName.equals(item.getGroup_name())) {
                lastGroupName = item.getGroup_name();
                // group header item
                ApplyWorkItem headItem = new ApplyWorkItem();
                headItem.setType(0);
                headItem.setGroup_name(lastGroupName);
                items.add(headItem);
            }
            items.add(item);
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
