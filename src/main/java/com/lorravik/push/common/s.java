/*
 * Queued by d.b(Context). It splits the value of e.d("mpush_open_id") on "&", so "m1&m2" gives two
 * "msgid" parameters, and sends them to /api/s/read/{j.a}. Nothing is sent when util.b_2.a flags
 * the string.
 */
package com.lorravik.push.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class s implements Runnable {

	final Context a;

	s(Context context) {
		this.a = context;
	}

	@Override
	public void run() {
		String openIds = com.lorravik.push.util.e.d("mpush_open_id");
		if (!com.lorravik.push.util.b_2.a(openIds)) {
			String[] ops = openIds.split("&");
			List<com.lorravik.push.net.a_2> params = new ArrayList<com.lorravik.push.net.a_2>();

			for (String msgId : ops) {
				params.add(new com.lorravik.push.net.a_2("msgid", msgId));
			}

			String uriPart = String.format("/api/s/read/%s",
					com.lorravik.push.util.j.a(a));

			String url = d.c(a,uriPart);
			com.lorravik.push.net.b_2 request = new com.lorravik.push.net.b_2(url, params, new t(this));
			request.a();
		}
	}

}
