package com.iss.yimi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条报名记录, 或报名列表中的分组(月份)标题. type 0 is a group header that carries only
 * group_name; type 1 is a job row.
 */
public class ApplyWorkItem implements Serializable {

	public static final int TYPE_GROUP = 0;
	public static final int TYPE_JOB = 1;

	private int type = TYPE_JOB;
	//分组名称
	private String group_name;
	//报名时间, yyyy-MM-dd
	private String create_time;
	private String job_id;
	private String job_name;
	private String salary;
	private String qiye_id;
	private String qiye_nick;
	private String city;
	private String district;
	//是否优选(收费)岗位, 1 是
	private int is_charge;
	//福利
	private ArrayList<Welfare> wels = new ArrayList<Welfare>();

	public ApplyWorkItem() {
	}

	/**
	 * A job row. Missing strings become "", and a missing "wels" leaves the list empty.
	 */
	public ApplyWorkItem(JSONObject json) {
		group_name = json.optString("group_name");
		create_time = json.optString("create_time");
		job_id = json.optString("job_id");
		job_name = json.optString("job_name");
		salary = json.optString("salary");
		qiye_id = json.optString("qiye_id");
		qiye_nick = json.optString("qiye_nick");
		city = json.optString("city");
		district = json.optString("district");
		is_charge = json.optInt("is_charge", 0);
		JSONArray array = json.optJSONArray("wels");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				wels.add(new Welfare(array.optJSONObject(i)));
			}
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getJob_id() {
		return job_id;
	}

	public String getJob_name() {
		return job_name;
	}

	public String getSalary() {
		return salary;
	}

	public String getQiye_id() {
		return qiye_id;
	}

	public String getQiye_nick() {
		return qiye_nick;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public int getIs_charge() {
		return is_charge;
	}

	public ArrayList<Welfare> getWels() {
		return wels;
	}
}
