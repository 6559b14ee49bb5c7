/*
 * Holds one pickup site's time, name, location and nearby-cells text, filled from a JSONObject or
 * through setters. Every field starts as an empty string, so getters return null only if a setter
 * stored it.
 */
package com.iss.yimi.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteItem implements Serializable{

	//时间
	private String time = "";
	//site_name
	private String site_name = "";
	//地址
	private String pick_up_location = "";
	//附近
	private String nearby_cells = "";
	
	
	public SiteItem() {
	}
	
	/**
	 * A missing key leaves the field empty. A null json throws inside the try, where it is caught
	 * and printed, leaving all four fields empty.
	 */
	public SiteItem(JSONObject json) {
		try {
			if (json.has("time")) {
				time = json.optString("time");
			}

			site_name = json.optString("site_name");
			
			if (json.has("pick_up_location")) {
				pick_up_location = json.optString("pick_up_location");
			}
			if (json.has("nearby_cells")) {
				nearby_cells = json.optString("nearby_cells");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSiteName() {
		return site_name;
	}

	public void setSiteName(String site_name) {
		this.site_name = site_name;
	}

	public String getPickUpLocation() {
		return pick_up_location;
	}

	public void setPickUpLocation(String pick_up_location) {
		this.pick_up_location = pick_up_location;
	}

	public String getNearbyCells() {
		return nearby_cells;
	}

	public void setNearbyCells(String nearby_cells) {
		this.nearby_cells = nearby_cells;
	}
}
