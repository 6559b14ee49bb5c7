/*
 * Queued by d.c(Context). It sends "app" and os "android", values from util.a_2 as "ver", "made",
 * "lang", "country" and "zone", and "brand" as two a_2 values joined by "@". The request goes to
 * /api/statis/{j.a}/{appkey}, with y(this) handling the response.
 */
package com.lorravik.push.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class x implements Runnable {
	
	
	final Context a;
	
	x(Context context){
		this.a = context;
	}

	@Override
	public void run() {
		String appkey = com.lorravik.push.util.j.c(a);
		List<com.lorravik.push.net.a_2> params = new ArrayList<com.lorravik.push.net.a_2>();
		params.add(new com.lorravik.push.net.a_2("app", appkey));
		params.add(new com.lorravik.push.net.a_2("os", "android"));
		params.add(new com.lorravik.push.net.a_2("ver", com.lorravik.push.util.a_2.b()));
		params.add(new com.lorravik.push.net.a_2("made", com.lorravik.push.util.a_2.c()));
		params.add(new com.lorravik.push.net.a_2("brand", com.lorravik.push.util.a_2.d() + "@"
				+ com.lorravik.push.util.a_2.a()));
		// widthPixels and heightPixels follow the current orientation, so one device can report
		// "1080*1920" or "1920*1080".
		params.add(new com.lorravik.push.net.a_2("screen", a.getResources()
				.getDisplayMetrics().widthPixels
				+ "*"
				+ a.getResources().getDisplayMetrics().heightPixels));
		params.add(new com.lorravik.push.net.a_2("lang", com.lorravik.push.util.a_2
				.a(a)));
		params.add(new com.lorravik.push.net.a_2("country", com.lorravik.push.util.a_2
				.b(a)));
		params.add(new com.lorravik.push.net.a_2("zone", com.lorravik.push.util.a_2
				.c(a)));
		
		
		String uriPart = String.format("/api/statis/%s/%s", com.lorravik.push.util.j.a(a),appkey);
		String url = d.c(a,uriPart);
		com.lorravik.push.net.b_2 request = new com.lorravik.push.net.b_2(url, params, new y(this));
		request.a();
	}

}
