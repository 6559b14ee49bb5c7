/*
 * Fetches the user's score summary and stores four totals plus the list entries, which the caller
 * reads through the getters after the callback.
 */
package com.iss.yimi.activity.mine.operate;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreOperate extends BaseOperate {
	
	private int totalToday = 0;
	private int todayTask = 0;
	private int totalScore = 0;
	private int totalConsume = 0;
	private ArrayList<JSONObject> list = null;
	
	/**
	 * list starts empty and stays non-null unless setmList is given null.
	 */
	public ScoreOperate() {
		list = new ArrayList<JSONObject>();
	}
	
	
	public int getTotalToday() {
		return totalToday;
	}


	public void setmTotalToday(int totalToday) {
		this.totalToday = totalToday;
	}


	public int getTodayTask() {
		return todayTask;
	}


	public void setmTodayTask(int todayTask) {
		this.todayTask = todayTask;
	}


	public int getTotalScore() {
		return totalScore;
	}


	public void setmTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}


	public int getTotalConsume() {
		return totalConsume;
	}


	public void setmTotalConsume(int totalConsume) {
		this.totalConsume = totalConsume;
	}


	public ArrayList<JSONObject> getList() {
		return list;
	}


	public void setmList(ArrayList<JSONObject> list) {
		this.list = list;
	}


	public void request(Context context, Bundle bundles, OperateCallback operate) {
		super.fetchData(context, ApiUrls.getMyScoreUrl(), bundles, operate);
	}
	
	@Override
	public void handleMessage(JSONObject json) {
		// Missing keys give 0. totalScore is read from the key total_scope.
		totalToday = json.optInt("total_today", 0);
		todayTask = json.optInt("today_task", 0);
		totalScore = json.optInt("total_scope", 0);
		totalConsume = json.optInt("total_consume", 0);
		// Entries are appended to whatever list already holds, so a reused instance, or one given
		// a list through setmList, keeps earlier rows.
		JSONArray array = json.optJSONArray("list");
		if (array != null) {
			final int size = array.length();
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					list.add(array.optJSONObject(i));
				}
			}
		}
	}
}
