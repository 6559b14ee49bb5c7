/*
 * Fetches one talk's detail and stores its raw JSON in the micun_plaza table, replacing any row
 * with the same talk_id.
 */
package com.iss.yimi.activity.service.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;

import net.tsz.afinal.b_2;

import org.json.JSONObject;

public class TalkDetailRequest extends BaseOperate {

	b_2 database = null;

	public void request(Context context, Bundle params, final OperateCallback callback) {
		super.fetchData(context, ApiUrls.getTalkDetailUrl(), params, callback);
		// database is set here and used by handleMessage to write the detail.
		database = DbManager.getInstance().getDatabase(context);
	}

	@Override
	public void handleMessage(JSONObject result) {
		// Only replies with talk_detail touch the table.
		if (result.has("talk_detail")) {
			JSONObject jobj = result.optJSONObject("talk_detail");
			SQLiteDatabase db = database.a();
			StringBuffer buffer = new StringBuffer();
			db.beginTransaction();
			buffer.append("talk_id").append(" = ").append("?");
			// Delete then insert, inside one transaction, keeps exactly one row per talk_id.
			db.delete("micun_plaza", buffer.toString(), new String[] { jobj.optString("talk_id") });
			ContentValues cv = new ContentValues();
			cv.put("talk_id", jobj.optString("talk_id"));
			cv.put("content", jobj.toString());
			db.insert("micun_plaza", null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
		}

	}

}
