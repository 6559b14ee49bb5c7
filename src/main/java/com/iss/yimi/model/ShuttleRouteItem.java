package com.iss.yimi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条班车线路: 线路名称、首站和发车时间, 以及沿途各站
 */
public class ShuttleRouteItem implements Serializable {

	//线路名称
	private String name = "";
	//发车时间
	private String start_time = "";
	//首站
	private String start_site = "";
	//沿途站点, 按到站顺序
	private List<SiteItem> sites = new ArrayList<SiteItem>();

	public ShuttleRouteItem() {
	}

	/**
	 * Reads name, start_time, start_site and the "site" array of stops. Missing strings stay "",
	 * and a missing array leaves the route without stops.
	 */
	public ShuttleRouteItem(JSONObject json) {
		name = json.optString("name");
		start_time = json.optString("start_time");
		start_site = json.optString("start_site");
		JSONArray array = json.optJSONArray("site");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				sites.add(new SiteItem(array.optJSONObject(i)));
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return start_time;
	}

	public void setStartTime(String start_time) {
		this.start_time = start_time;
	}

	public String getStartSite() {
		return start_site;
	}

	public void setStartSite(String start_site) {
		this.start_site = start_site;
	}

	public List<SiteItem> getSites() {
		return sites;
	}

	public void setSites(List<SiteItem> sites) {
		this.sites = sites;
	}
}
