/*
 * Wraps one job listing with its company id and nick, tags, update time, cash info and distance.
 * It is built from a JSONObject whose nested job object also feeds a Job.
 */
package com.iss.yimi.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkItem implements Serializable {

	private Job job;

	private String qiye_nick;
	private String qiye_id;
	private JSONArray tags;
	private double distance;
	private String update_time;
	private JSONArray cashInfo;

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public JSONArray getCashInfo() {
		return cashInfo;
	}

	public void setCashInfo(JSONArray cashInfo) {
		this.cashInfo = cashInfo;
	}


    /**
     * Not set by the constructor, so it stays false until setPast.
     */
    boolean isPast;

    public boolean isPast() {
        return isPast;
    }

    public void setPast(boolean isPast) {
        this.isPast = isPast;
    }

	public WorkItem() {

	}

	/**
	 * qiye_id, qiye_nick and distance come from the outer object, while tags, update_time and
	 * cash_info come from the nested job object that also builds the Job. A missing distance
	 * becomes NaN, missing arrays stay null and a missing update_time becomes an empty string.
	 */
	public WorkItem(JSONObject jsonObject) {
		qiye_id = jsonObject.optString("qiye_id");
		qiye_nick = jsonObject.optString("qiye_nick");
		JSONObject obj = jsonObject.optJSONObject("job");
		job = new Job(obj);
		tags = obj.optJSONArray("tags");
		update_time = obj.optString("update_time");
		cashInfo = obj.optJSONArray("cash_info");
		distance = jsonObject.optDouble("distance");
	}

	public JSONArray getTags() {
		return tags;
	}

	public void setTags(JSONArray tags) {
		this.tags = tags;
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public String getQiye_nick() {
		return qiye_nick;
	}

	public void setQiye_nick(String qiye_nick) {
		this.qiye_nick = qiye_nick;
	}

	public String getQiye_id() {
		return qiye_id;
	}

	public void setQiye_id(String qiye_id) {
		this.qiye_id = qiye_id;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

}
