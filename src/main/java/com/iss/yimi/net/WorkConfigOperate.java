/*
 * Fetches configuration documents and writes them into the yimi_config table, one row per
 * category. fetchConfigInfo starts the request, then keeps the database handle and context.
 * handleMessage acts only when no error message was recorded. It stores paging, keeps a non-empty
 * mark under config_info_mark, and replaces each category's row. If the list had entries, it then
 * calls ConfigCache.reload once.
 */
package com.iss.yimi.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.BasicConfig;
import com.iss.yimi.util.ConfigCache;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.pelvano.android.core.b.PrefsStore;

import net.tsz.afinal.b_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkConfigOperate extends BaseOperate {
	private int endFlag = 1;
	private String mark = null;
	private int currentPage = -1;
	private b_2 database = null;
	private Context context;

	public void fetchConfigInfo(Context context, Bundle params, OperateCallback callback) {
		LogUtils.e("WorkConfigInfoOperate", "JSON:" + params.toString());
		super.fetchData(context, ApiUrls.getDocumentInfoUrl(), params, callback);
		database = DbManager.getInstance().getDatabase(context.getApplicationContext());
		this.context = context;
	}

	@Override
	public void handleMessage(JSONObject json) {
		// BaseOperate sets the error state before this hook, so a reply with an error leaves the
		// fields, the prefs and the table untouched.
		if (StringUtils.isEmptyString(getErrorMessage())) {
			LogUtils.e("WorkConfigInfoOperate", "JSON:" + json.toString());
			endFlag = json.optInt("is_end", 1);
			mark = json.optString("mark", "");
			currentPage = json.optInt("current_page", -1);
			LogUtils.e("WorkConfigInfoOperate", "is_end:" + endFlag);

			// An empty mark keeps the previously saved one.
			if (!StringUtils.isEmptyString(mark)) {
				PrefsStore.getInstance(context).putString("config_info_mark", mark);
			}
			JSONArray area_list = json.optJSONArray("document_list");

			if (null != area_list && area_list.length() > 0) {
				SQLiteDatabase db;
				for (int i = 0; i < area_list.length(); i++) {
					String category;
					String instruction;
					try {
						category = area_list.getJSONObject(i).optString("category", "");
						instruction = area_list.getJSONObject(i).optString("instruction", "");
						db = database.a();
						if (null != category && null != instruction) {
							database.checkTableExist(BasicConfig.class);

							// Delete and then insert acts as a replace. If a page lists the same
							// category twice, the later instruction wins.
							db.execSQL("delete from  yimi_config where  category = ?", new Object[] { category });
							db.execSQL("insert into yimi_config (category, instruction) VALUES (?,?)",
									new Object[] { category, instruction });
							LogUtils.e("WorkAreaInfoOperate", "insert into hat_province");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// The reload runs once after all entries are written, not once per entry.
				ConfigCache.reload(context);
			}
		}

	}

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
