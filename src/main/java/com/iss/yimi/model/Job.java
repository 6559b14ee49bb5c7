/*
 * Describes one job posting: title, salary text and min/max numbers, location with coordinates,
 * welfare text and images, interview times and count, and per-gender repay and charge values. The
 * JSONObject constructor is the main way to fill it: it reads each field once and wraps each entry
 * of the wels array in a Welfare. The no-argument constructor plus setters build one by hand.
 * Fields read behind has-checks keep null when their key is absent, while the others get the
 * org.json defaults.
 */
package com.iss.yimi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Job implements Serializable {

	private String job_id;

	private String job_name;

	private String salary;
	
	private String is_charge;
	
	/**
	 * Salary bounds from the JSON min and max keys; 0 when a key is missing.
	 */
	private int min;
	
	private int max;
	
	private String province;
	
	private String city;
	
	private double lng;
	
	private double lat;
	
	private String welfare;
	
	private String district;
	
	/**
	 * Starts empty, so getWels returns a list unless setWels is given null; the JSON constructor
	 * appends to this same list.
	 */
	private ArrayList<Welfare> wels = new ArrayList<Welfare>();

	private String audition_time_1;
	private String audition_time_2;
	private String audition_time_3;
	private String audition_time_4;

	private int audition_count;

	private String male_repay;
	private String female_repay;

	private String male_charge;
	private String female_charge;
	private String male_charge_content;
	private String female_charge_content;

	public String getMale_charge_content() {
		return male_charge_content;
	}

	public void setMale_charge_content(String male_charge_content) {
		this.male_charge_content = male_charge_content;
	}

	public String getFemale_charge_content() {
		return female_charge_content;
	}

	public void setFemale_charge_content(String female_charge_content) {
		this.female_charge_content = female_charge_content;
	}

	public Job() {
		
	}

	/**
	 * Expects a non-null object; every read uses opt or has, so absent keys do not throw here. For
	 * input {"job_id":"7","min":3000} the job gets job_id "7", min 3000, max 0, job_name "", lng
	 * and lat 0, is_charge "0" and an empty wels list.
	 */
	public Job(JSONObject jsonObject) {
		job_id = jsonObject.optString("job_id");
		job_name = jsonObject.optString("job_name");
		salary = jsonObject.optString("salary");
		min = jsonObject.optInt("min");
		max = jsonObject.optInt("max");
		province = jsonObject.optString("province");
		city = jsonObject.optString("city");
		lng = jsonObject.optDouble("lng", 0);
		lat = jsonObject.optDouble("lat", 0);
		// Only is_charge gets an explicit fallback, so a missing key yields "0" rather than an
		// empty string.
		is_charge = jsonObject.optString("is_charge", "0");
		welfare = jsonObject.optString("welfare");
		district = jsonObject.optString("district");

		// The has-checks separate an absent key from a present one: absent leaves the field null,
		// while optString alone would store an empty string.
		if (jsonObject.has("audition_time_1")) {
			audition_time_1 = jsonObject.optString("audition_time_1");
		}

		if (jsonObject.has("audition_time_2")) {
			audition_time_2 = jsonObject.optString("audition_time_2");
		}
		if (jsonObject.has("audition_time_3")) {
			audition_time_3 = jsonObject.optString("audition_time_3");
		}
		if (jsonObject.has("audition_time_4")) {
			audition_time_4 = jsonObject.optString("audition_time_4");
		}

		// audition_count stays 0 both when the key is absent and when its value is not a number.
		if (jsonObject.has("audition_count")) {
			audition_count = jsonObject.optInt("audition_count", 0);

		}

		if (jsonObject.has("male_repay")) {
			male_repay = jsonObject.optString("male_repay");
		}

		if (jsonObject.has("female_repay")) {
			female_repay = jsonObject.optString("female_repay");
		}

		if (jsonObject.has("male_charge")) {
			male_charge = jsonObject.optString("male_charge");
		}

		if (jsonObject.has("female_charge")) {
			female_charge = jsonObject.optString("female_charge");
		}

		if (jsonObject.has("male_charge_content")) {
			male_charge_content = jsonObject.optString("male_charge_content");
		}

		if (jsonObject.has("female_charge_content")) {
			female_charge_content = jsonObject.optString("female_charge_content");
		}

		// wels is optional; a missing or non-array value leaves the list as it was, and each
		// element becomes a Welfare in array order.
		JSONArray jsonArray = jsonObject.optJSONArray("wels");
		if (jsonArray != null) {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				wels.add(new Welfare(jsonArray.optJSONObject(i)));
			}
		}
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

	public String getSalary() {
		return salary;
	}

	public String getIs_charge() {
		return is_charge;
	}

	public void setIs_charge(String is_charge) {
		this.is_charge = is_charge;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getWelfare() {
		return welfare;
	}

	public void setWelfare(String welfare) {
		this.welfare = welfare;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * Returns the live list, so a caller's changes show up in this job.
	 */
	public ArrayList<Welfare> getWels() {
		return wels;
	}

	public void setWels(ArrayList<Welfare> wels) {
		this.wels = wels;
	}

	/**
	 * The four interview time slots are independent fields; any of them may be null when the JSON
	 * lacked that key.
	 */
	public String getAuditionTime1() {
		return audition_time_1;
	}

	public void setAuditionTime1(String audition_time_1) {
		this.audition_time_1 = audition_time_1;
	}

	public String getAuditionTime2() {
		return audition_time_2;
	}

	public void setAuditionTime2(String audition_time_2) {
		this.audition_time_2 = audition_time_2;
	}

	public String getAuditionTime3() {
		return audition_time_3;
	}

	public void setAuditionTime3(String audition_time_3) {
		this.audition_time_3 = audition_time_3;
	}

	public String getAuditionTime4() {
		return audition_time_4;
	}

	public void setAuditionTime4(String audition_time_4) {
		this.audition_time_4 = audition_time_4;
	}

	public int getAuditionCount() {
		return audition_count;
	}

	public void setAuditionCount(int audition_count) {
		this.audition_count = audition_count;
	}

	public String getMaleRepay() {
		return male_repay;
	}

	public void setMaleRepay(String male_repay) {
		this.male_repay = male_repay;
	}

	public String getFemaleRepay() {
		return female_repay;
	}

	public void setFemaleRepay(String female_repay) {
		this.female_repay = female_repay;
	}

	public String getMaleCharge() {
		return male_charge;
	}

	public void setMaleCharge(String male_charge) {
		this.male_charge = male_charge;
	}

	public String getFemaleCharge() {
		return female_charge;
	}

	public void setFemaleCharge(String female_charge) {
		this.female_charge = female_charge;
	}
}
