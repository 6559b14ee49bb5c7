/*
 * Requests the plaza talk list from url, or from the default plaza URL when url is empty.
 * handleMessage fills tags, the broadcast text and ads, then turns each talk into a model with
 * TalkJsonParser.parseTalk for the current account. It also stores each talk's raw JSON in the
 * micun_plaza table, one row per talk_id, inside a single transaction. request sets account and
 * database, which handleMessage relies on.
 */
package com.iss.yimi.activity.service.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.model.MiCunTagModel;
import com.iss.yimi.activity.service.utils.TalkJsonParser;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import net.tsz.afinal.b_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiCunPlazaRequest extends BaseOperate {

	/**
	 * Account passed to parseTalk; "" when no user is loaded.
	 */
	private String account = "";

	private List<MiCunItemModel> items = null;
	/**
	 * Set by request and used by handleMessage for the local cache.
	 */
	private b_2 database = null;
	private List<MiCunTagModel> tags;
	private List<JSONObject> ads;
	private String broadcast;// 广播

	public MiCunPlazaRequest() {
		items = new ArrayList<MiCunItemModel>();
		tags = new ArrayList<MiCunTagModel>();
		ads = new ArrayList<JSONObject>();
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public List<MiCunTagModel> getTags() {
		return tags;
	}

	public void setTags(List<MiCunTagModel> tags) {
		this.tags = tags;
	}

	public List<JSONObject> getAds() {
		return ads;
	}

	public void setAds(List<JSONObject> ads) {
		this.ads = ads;
	}

	public List<MiCunItemModel> getItems() {
		return items;
	}

	/**
	 * Optional override of the request URL; null or empty means the default plaza URL.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void request(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, StringUtils.isEmptyString(url) ? ApiUrls.getPlazaTalkUrl() : url, params, callback);

		try {
			// loadUser returning null surfaces here as a NullPointerException, which leaves
			// account empty.
			account = UserManager.getInstance().loadUser(context).getAccount();
		} catch (NullPointerException e) {
			account = "";
		}
		database = DbManager.getInstance().getDatabase(context.getApplicationContext());
	}

	/**
	 * Appends each ad as a raw JSONObject; a null array adds nothing.
	 */
	private void parseAds(JSONArray ads_array) {
		if (ads_array != null) {
			int length = ads_array.length();

			for (int i = 0; i < length; i++) {
				ads.add(ads_array.optJSONObject(i));

			}
		}

	}

	/**
	 * Builds a tag model from img_url, tag_id and tag_name, each "" when absent.
	 */
	private void parseTags(JSONArray tags_array) {
		if (tags_array != null) {
			int length = tags_array.length();

			for (int i = 0; i < length; i++) {
				JSONObject tagJson = tags_array.optJSONObject(i);
				MiCunTagModel tag = new MiCunTagModel();
				tag.setImg_url(tagJson.optString("img_url"));
				tag.setTag_id(tagJson.optString("tag_id"));
				tag.setTag_name(tagJson.optString("tag_name"));
				tags.add(tag);

			}
		}

	}

	@Override
	public void handleMessage(JSONObject result) {
		JSONArray array = result.optJSONArray("talk_list");

		JSONArray tags_array = result.optJSONArray("tag_list");
		parseTags(tags_array);
		// optString gives "" when the reply has no broadcast.
		broadcast = result.optString("broadcast");

		JSONArray ads_array = result.optJSONArray("advertise_list");
		parseAds(ads_array);
		// Tags, broadcast and ads are parsed before this check, so a reply without talk_list still
		// fills them.
		if (array == null)
			return;

		int length = array.length();
		if (length > 0) {
			// cache each talk in the local table, replacing an older copy
			StringBuffer buffer = new StringBuffer();
			// Selection talk_id = ? with the id bound as an argument.
			buffer.append("talk_id").append(" = ").append("?");
			SQLiteDatabase db = database.a();
			// One transaction covers all talks of the reply, so their rows are committed together.
			db.beginTransaction();
			for (int i = 0; i < length; i++) {
				JSONObject jobj = array.optJSONObject(i);
				MiCunItemModel model = TalkJsonParser.parseTalk(jobj, account);
				items.add(model);
				// Deleting before inserting keeps a single row per talk_id, holding the newest
				// JSON.
				db.delete("micun_plaza", buffer.toString(), new String[] { model.getTalk_id() });
				ContentValues cv = new ContentValues();
				cv.put("talk_id", model.getTalk_id());
				cv.put("content", jobj.toString());
				db.insert("micun_plaza", null, cv);
			}
			// Marking success before endTransaction is what commits the rows.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
}
