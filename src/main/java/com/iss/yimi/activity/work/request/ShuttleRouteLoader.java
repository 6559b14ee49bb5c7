/*
 * Loads company shuttle routes. load sends the request and, when it is done, posts this loader to
 * the caller's Handler under the given what code. handleMessage rebuilds the route list from
 * line_list, and each route holds its stops from stop_list in order. Callers read the routes
 * through getItems.
 */
package com.iss.yimi.activity.work.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.ShuttleRouteItem;
import com.iss.yimi.model.SiteItem;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuttleRouteLoader extends BaseOperate {
    private List<ShuttleRouteItem> items = new ArrayList<ShuttleRouteItem>();

    public void load(Context context, Bundle bundle, final Handler handler, final int what) {
        super.fetchData(context, (ApiUrls.getCompanyBusDetailUrl()), bundle, new OperateCallback() {

            @Override
            public void onFinished() {
                Message msg = handler.obtainMessage(what, ShuttleRouteLoader.this);
                handler.sendMessage(msg);
            }
        });
    }


    @Override
    public void handleMessage(JSONObject json) {
        // The list is cleared first, so each response replaces the routes rather than adding to
        // them.
        items.clear();
        // getJSONArray, getJSONObject and getString throw on a missing or mistyped key, and the
        // catch stops parsing there. Routes already added are kept, so a failure in the third
        // route leaves the first two in the list.
        try {
            JSONArray array = json.getJSONArray("line_list");
            for(int i = 0; i < array.length(); i++) {
                ShuttleRouteItem item = new ShuttleRouteItem();
                JSONObject object = array.getJSONObject(i);
                item.setName(object.getString("name"));
                JSONArray siteArray = object.getJSONArray("stop_list");
                List<SiteItem> sites = new ArrayList<SiteItem>();
                for(int j = 0; j < siteArray.length(); j++) {
                    SiteItem site = new SiteItem();
                    JSONObject siteObject = siteArray.getJSONObject(j);
                    // Stop fields use optString with empty defaults, so a stop missing any of them
                    // is still added.
                    site.setNearbyCells(siteObject.optString("near_quarters", ""));
                    site.setPickUpLocation(siteObject.optString("address", ""));//上车地点
                    site.setSiteName(siteObject.optString("name", ""));
                    site.setTime(siteObject.optString("arrival_time", ""));
                    // The first stop supplies the route's start site and start time, so a route
                    // with an empty stop_list has neither set.
                    if(j == 0){
                        item.setStartSite(siteObject.optString("name", ""));
                        item.setStartTime(siteObject.optString("arrival_time", ""));
                    }
                    sites.add(site);
                }
                item.setSites(sites);
                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public List<ShuttleRouteItem> getItems() {
        return items;
    }
}
