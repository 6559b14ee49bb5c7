/*
 * Queued by d.b(Context, boolean). It sends "ignore" as "1" for true and "0" for false to
 * /api/dv/{j.a}/{j.c}/ignore, with m(this) handling the response.
 */
package com.lorravik.push.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class l implements Runnable {

	final boolean a;
	final Context b;

	l(boolean ignore, Context context) {
		this.a = ignore;
		this.b = context;
	}

	@Override
	public void run() {

		List<com.lorravik.push.net.a_2> params = new ArrayList<com.lorravik.push.net.a_2>();
		params.add(new com.lorravik.push.net.a_2("ignore", a ? "1" : "0"));

		String uriPart = String.format("/api/dv/%s/%s/ignore",
				com.lorravik.push.util.j.a(b),
				com.lorravik.push.util.j.c(b));
		String url = d.c(b, uriPart);
		com.lorravik.push.net.b_2 request = new com.lorravik.push.net.b_2(url, params, new m(this));
		request.a();
	}

}
