/*
 * Posts a talk to the publish URL and parses the returned "talk_list" into MiCunItemModel objects
 * tagged with the logged-in account. When built with saveLocally, load also obtains the app
 * database. handleMessage then creates a per-account table named "micun_friend_" plus the account,
 * if it is missing. It also deletes each returned talk from "micun_plaza" inside a single
 * transaction. handleMessage relies on the account and database fields that load assigns.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.utils.TalkJsonParser;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiCunTalkRequest extends BaseOperate {
	private List<MiCunItemModel> talks = null;
	
	private String account = "";
	/**
	 * Stays null unless saveLocally is set, and handleMessage skips all database work while it is
	 * null.
	 */
	private net.tsz.afinal.b_2 database = null;
	
	private boolean saveLocally = false;
	
	public MiCunTalkRequest() {
		super();
		
		talks = new ArrayList<MiCunItemModel>();
	}
	
	public MiCunTalkRequest(boolean saveLocally) {
		super();
		
		talks = new ArrayList<MiCunItemModel>();
		this.saveLocally = saveLocally;
	}
	
	public List<MiCunItemModel> getTalks() {
		return talks;
	}

	@Override
	public void handleMessage(JSONObject jsonObj) {
		JSONArray array = jsonObj.optJSONArray("talk_list");
		int len = 0;
		
		if (array != null) {
			len = array.length();
			
			// A missing or empty "talk_list" leaves talks unchanged and touches no table.
			if (len > 0) {
				SQLiteDatabase db = null;
				StringBuffer sql = new StringBuffer();
				String table = null;
				
				MiCunItemModel talk = null;
				String sqlWhere = null;
				
				if (database != null) {
					sql.append("micun_friend").append("_").append(account);
					table = sql.toString();
					sql.setLength(0);
					
					db = database.a();
					//若表格不存在则新建
					sql.append("CREATE TABLE IF NOT EXISTS '").append(table).append("' ('")
					.append("talk_id").append("' INTEGER NOT NULL,'")
					.append("remark").append("' TEXT, PRIMARY KEY(")
					.append("talk_id").append("))");
					
					db.execSQL(sql.toString());
					sql.setLength(0);
					//where 语句
					sql.append("talk_id").append(" = ").append("?");
					sqlWhere = sql.toString();
					sql.setLength(0);
					//先删除该条碎碎念
					sql.append("DELETE from ").append(table).append(" where ").append("talk_id").append(" = ").append("?");
					db.execSQL(sql.toString());
					// The per-talk deletes below run in one transaction, which is committed after
					// the loop.
					db.beginTransaction();
				}
				
				for (int i = 0; i < len; i++) {
					talk = TalkJsonParser.parseTalk(array.optJSONObject(i), account);
					talks.add(talk);
					
					//从广场表中删除该条碎碎念
					if (db != null) {
						// sqlWhere is "talk_id = ?", bound to this talk's id.
						db.delete("micun_plaza", sqlWhere, new String[]{talk.getTalk_id()});
					} 
				}
				
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			} 
		}
	}
	
	public void load(Context context, Bundle params, OperateCallback cb) {
		super.fetchData(context, ApiUrls.getPublishTalkUrl(), params, cb);
		
		//获取登录用户的账号
		try {
			// If no user is loaded, the NullPointerException falls back to an empty account, and
			// the table name becomes "micun_friend_".
			account = UserManager.getInstance().loadUser(context).getAccount();
		} catch (NullPointerException nullExc) {
			account = "";
		}
		
		if (saveLocally) {
			Context appContext = context.getApplicationContext();
			database = DbManager.getInstance().getDatabase(appContext);
		}
	}
}
