package com.iss.yimi.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个服务地点(面试接待点). pid is sent as place_id when the user picks it.
 */
public class ServiceCenterItem implements Serializable {

	//服务地点id
	private String pid;
	//名称
	private String name;
	//详细地址
	private String address;
	//所在城市编码
	private String city_id;
	//所在区县编码
	private String district_id;
	//距离(米), 未知时为 -1
	private int distance;

	/**
	 * Missing strings become "" and a missing distance becomes -1.
	 */
	public ServiceCenterItem(JSONObject json) {
		pid = json.optString("pid");
		name = json.optString("name");
		address = json.optString("address");
		city_id = json.optString("city_id");
		district_id = json.optString("district_id");
		distance = json.optInt("distance", -1);
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public int getDistance() {
		return distance;
	}
}
