/*
 * Fetches a page of area changes and applies them to the hat_province, hat_city and hat_area
 * tables. fetchAreaInfo starts the request through BaseOperate, then keeps the database handle and
 * context that handleMessage uses. handleMessage records is_end, current_page and mark, and saves
 * mark under area_info_mark. It then walks area_list, deleting rows for action "0" and inserting
 * or updating them for action "1".
 */
package com.iss.yimi.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.Area;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.LogUtils;
import com.pelvano.android.core.b.PrefsStore;

import net.tsz.afinal.b_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkAreaOperate extends BaseOperate {
	/**
	 * Before any reply, or when the keys are missing, endFlag is 1 and currentPage is -1.
	 */
	private int endFlag = 1;
	private String mark = null;
	private int currentPage = -1;
	private b_2 database = null;
	private Context context;

	/**
	 * 查询地区信息
	 */
	public void fetchAreaInfo(Context context, Bundle params, OperateCallback callback) {
		LogUtils.e("WorkAreaInfoOperate", "bundle:" + params.toString());
		super.fetchData(context, ApiUrls.getAreaInfoUrl(), params, callback);
		database = DbManager.getInstance().getDatabase(context.getApplicationContext());
		this.context = context;
	}

	@Override
	public void handleMessage(JSONObject json) {
		LogUtils.e("WorkAreaInfoOperate", "JSON:" + json.toString());
		endFlag = json.optInt("is_end", 1);
		mark = json.optString("mark", "");
		currentPage = json.optInt("current_page", -1);
		LogUtils.e("WorkAreaInfoOperate", "is_end:" + endFlag);
		// The mark is stored even when it is empty.
		PrefsStore.getInstance(context).putString("area_info_mark", mark);
		JSONArray area_list = json.optJSONArray("area_list");

		if (null != area_list && area_list.length() > 0) {
			SQLiteDatabase db;
			ArrayList list;
			// Entries are independent: a JSONException on one element is printed and the loop
			// moves on.
			for (int i = 0; i < area_list.length(); i++) {
				String area_id;
				String area_name;
				String pre_area_id;
				String type;
				String action;
				try {
					area_id = area_list.getJSONObject(i).optString("area_id", "");
					area_name = area_list.getJSONObject(i).optString("area_name", "");
					pre_area_id = area_list.getJSONObject(i).optString("pre_area_id", "");
					type = area_list.getJSONObject(i).optString("type", "");
					action = area_list.getJSONObject(i).optString("action", "");
					db = database.a();
					// Entries missing type or action get "", which matches no branch, so they
					// change nothing.
					if (null != action && null != type) {
						// Action "0" deletes by id. For example, type "2" with area_id "310100"
						// removes the hat_city row whose cityID is 310100.
						if (action.equals("0")) {
							StringBuffer sb = new StringBuffer();
							if (type.equals("1")) {
								sb.append("provinceID").append(" = ").append("?");
								db.delete("hat_province", sb.toString(), new String[] { area_id });
							} else if (type.equals("2")) {
								sb.append("cityID").append(" = ").append("?");
								db.delete("hat_city", sb.toString(), new String[] { area_id });
							} else if (type.equals("3") || type.equals("4")) {
								sb.append("areaID").append(" = ").append("?");
								db.delete("hat_area", sb.toString(), new String[] { area_id });
							}
						} else if (action.equals("1")) {
							// quotes in ids are doubled so the where clause stays a single literal
							if (type.equals("1")) {
								// The lookup only decides between update and insert. Province rows
								// store no parent, while city and area rows take pre_area_id as
								// father.
								list = (ArrayList<Province>) database.c(Province.class, "provinceID = '"
										+ area_id.replace("'", "''") + "'");
								if (null != list && list.size() > 0) {
									list.clear();
									db.execSQL("update hat_province set province=? where provinceID=?",
											new Object[] { area_name, area_id });
									LogUtils.e("WorkAreaInfoOperate", "update hat_province");
								} else {
									db.execSQL("insert into hat_province (provinceID, province) VALUES (?,?)",
											new Object[] { area_id, area_name });
									LogUtils.e("WorkAreaInfoOperate", "insert into hat_province");
								}
							} else if (type.equals("2")) {
								list = (ArrayList<City>) database.c(City.class, "cityID = '"
										+ area_id.replace("'", "''") + "'");
								if (null != list && list.size() > 0) {
									list.clear();
									db.execSQL("update hat_city set city=?,father=? where cityID=?",
											new Object[] { area_name, pre_area_id, area_id });
									LogUtils.e("WorkAreaInfoOperate", "update hat_city");
								} else {
									db.execSQL("insert into hat_city (cityID, city, father) VALUES (?,?,?)",
											new Object[] { area_id, area_name, pre_area_id });
									LogUtils.e("WorkAreaInfoOperate", "insert into hat_city");
								}
							} else if (type.equals("3") || type.equals("4")) {
								list = (ArrayList<Area>) database.c(Area.class, "areaID = '"
										+ area_id.replace("'", "''") + "'");
								if (null != list && list.size() > 0) {
									list.clear();
									db.execSQL("update hat_area set area=?,father=? where areaID=?",
											new Object[] { area_name, pre_area_id, area_id });
									LogUtils.e("WorkAreaInfoOperate", "update hat_area");
								} else {
									db.execSQL("insert into hat_area (areaID, area, father) VALUES (?,?,?)",
											new Object[] { area_id, area_name, pre_area_id });
									LogUtils.e("WorkAreaInfoOperate", "insert into hat_area");
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * These return the values from the latest parsed reply, or the defaults.
	 */
	public int getEndFlag() {
		return endFlag;
	}

	public String getMark() {
		return mark;
	}

	public int getCurrentPage() {
		return currentPage;
	}
}
