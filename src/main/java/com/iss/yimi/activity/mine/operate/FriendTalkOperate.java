/*
 * Loads the talks the current user took part in and, when a DbHelper is present, updates local
 * tables. loadTalks reads the logged-in account and calls fetchData. When the fetch finishes, it
 * posts a message to the caller's handler under the given what code, with this operate as obj.
 * handleMessage parses each talk_list entry with the account into talks, which the caller reads
 * through getTalks once the message arrives.
 */
package com.iss.yimi.activity.mine.operate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.utils.TalkJsonParser;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.UserManager;

import net.tsz.afinal.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***********
 * 从服务器加载说说列表
 */
public class FriendTalkOperate extends BaseOperate {
	
	/**
	 * Empty unless a user is logged in; it names the per-account table and is passed to the
	 * parser.
	 */
	private String account = "";
	private List<MiCunItemModel> talks = null;
	private DbHelper database = null;
	
	public FriendTalkOperate() {
		talks = new ArrayList<MiCunItemModel>();
	}
	
	public List<MiCunItemModel> getTalks() {
		return talks;
	}
	
	public void loadTalks(Context context, Bundle bundles,
						  final Handler handler, final int what) {
		User account = UserManager.getInstance().loadUser(context);
		if (account != null) {
			this.account = account.getAccount();
		}
		super.fetchData(context, ApiUrls.getParticipatedTalkUrl(), bundles,
				new OperateCallback() {
					
					@Override
					public void onFinished() {
						handler.sendMessage(handler.obtainMessage(what,
								FriendTalkOperate.this));
					}
				});
	}
	
	@Override
	public void handleMessage(JSONObject json) {
		JSONArray jsonArray = json.optJSONArray("talk_list");
		if (jsonArray != null) {
			final int sum = jsonArray.length();
			// An absent or empty talk_list leaves talks unchanged and touches no table.
			if (sum > 0) {
				String condition = null;
				StringBuffer sql = new StringBuffer();
				SQLiteDatabase db = null;
				if (database != null) {
					// 建表
					String fTableName = sql.append("micun_friend").append(
							"_").append(account).toString();
					sql.setLength(0);
					db = database.getDatabase();
					sql.append("CREATE TABLE IF NOT EXISTS '").append(fTableName)
							.append("' ('").append("talk_id").append("' ")
							.append("INTEGER NOT NULL,'").append("remark").append("' ")
							.append("TEXT, PRIMARY KEY(").append("talk_id")
							.append("))");
					db.execSQL(sql.toString());
					sql.setLength(0);
					// 按 talk_id 删除的条件
					sql.append("talk_id").append(" = ").append("?");
					condition = sql.toString();
					sql.setLength(0);
					sql.append("DELETE from ").append(fTableName).append(" where ")
							.append("talk_id").append(" = ").append("?");
					db.execSQL(sql.toString());
					
					// The per-item deletes below run inside one transaction that is committed
					// after the loop.
					db.beginTransaction();
				}
				MiCunItemModel item = null;
				for (int i = 0; i < sum; i++) {
					item = TalkJsonParser.parseTalk(jsonArray.optJSONObject(i), account);
					talks.add(item);
					if (db != null) {
						// 从广场表删除同一条说说
						String param = item.getTalk_id();
						db.delete("micun_plaza", condition, new String[]{param});
					}
				}
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			}
		}
	}
}
