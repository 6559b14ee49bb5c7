package com.lorravik.push.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the query's z from the answer {"alias", "tags": [...], "ignore": 0|1}.
 */
final class e implements com.lorravik.push.net.c {

	final z a;

	e(z ret) {
		this.a = ret;
	}

	@Override
	public void a(String body) {
		try {
			JSONObject json = new JSONObject(body);
			a.b = json.optString("alias");
			JSONArray tags = json.optJSONArray("tags");
			for (int i = 0; tags != null && i < tags.length(); i++) {
				a.c.add(tags.optString(i));
			}
			a.d = json.optInt("ignore") == 1;
			a.a = true;
		} catch (Exception ex) {
			a.e = String.valueOf(ex);
		}
	}

	@Override
	public void b(String error) {
		a.e = error;
	}
}
