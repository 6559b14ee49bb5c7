/*
 * Posts to the URL from ApiUrls.getForceUpdateUrl and copies four reply fields as strings. They
 * stay null until a reply parses; a missing key becomes an empty string. FLAG_YES and FLAG_NO hold
 * "1" and "0".
 */
package com.iss.yimi.net;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;

import org.json.JSONObject;

public class VersionCheckOperate extends BaseOperate {
	public static final String FLAG_YES = "1";
	public static final String FLAG_NO = "0";

	private String comments;
	private String updateUrl;
	private String forceVersion;
	private String forceUpgrade;

	public String getComments() {
		return comments;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getForceVersion() {
		return forceVersion;
	}

	public String getForceUpgrade() {
		return forceUpgrade;
	}

	public void checkVersion(Context context, Bundle bundle, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getForceUpdateUrl(), bundle, callback);
	}

	@Override
	public void handleMessage(JSONObject json) {
		comments = json.optString("comments", "");
		updateUrl = json.optString("update_url", "");
		forceVersion = json.optString("force_version", "");
		forceUpgrade = json.optString("force_upgrade", "");
	}
}
