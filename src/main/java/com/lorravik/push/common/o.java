/*
 * Queued by d.a(Context, Map). It turns a map of screen names to Class objects into
 * name-to-class-name pairs and saves them as JSON through e.a under "mpush_act". It then sends
 * each screen name as a "screen" parameter to /api/dv/{j.a}/screen/{j.c}, with p(this) handling
 * the response.
 */
package com.lorravik.push.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class o implements Runnable {

	
	final Map a;
	final Context b;
	
	o(Map views,Context context){
		this.a = views;
		this.b = context;
	}
	

	@Override
	public void run() {
		

		Map<String, String> nameMap = new HashMap<String, String>();
		for (Object key : a.keySet()) {
			// Every key must be a String and every value a Class, or the casts throw
			// ClassCastException. For example, "home" → Home.class becomes "home" → its fully
			// qualified name.
			nameMap.put((String) key, ((Class) a.get(key)).getName());
		}

		JSONObject json = new JSONObject(nameMap);
		
		String mapStr = json.toString();
		
		com.lorravik.push.util.g.a(d.a, "mapStr: " + mapStr);
		
		
		com.lorravik.push.util.e.a("mpush_act", mapStr);

		List<com.lorravik.push.net.a_2> params = new ArrayList<com.lorravik.push.net.a_2>();
		for (String screenName : nameMap.keySet()) {
			params.add(new com.lorravik.push.net.a_2("screen", screenName));
		}

		String uriPart = String.format("/api/dv/%s/screen/%s",
				com.lorravik.push.util.j.a(b),
				com.lorravik.push.util.j.c(b));
		String url = d.c(b,uriPart);

		com.lorravik.push.net.b_2 request = new com.lorravik.push.net.b_2(url, params, new p(this));

		request.a();
	}

}
