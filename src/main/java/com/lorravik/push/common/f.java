/*
 * Queued by d.a(Context, String). It sends the alias as the "alias" parameter to
 * /api/dv/{j.a}/alias/{j.c} and passes itself to callback g.
 */
package com.lorravik.push.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class f implements Runnable {

	
	final String a;
	
	final Context b;
	
	f(String alias,Context c){
		this.a = alias;
		this.b = c;
	}
	
	@Override
	public void run() {

		List<com.lorravik.push.net.a_2> params = new ArrayList<com.lorravik.push.net.a_2>();
		params.add(new com.lorravik.push.net.a_2("alias", a));
		
		String uriPart = String.format("/api/dv/%s/alias/%s",com.lorravik.push.util.j.a(this.b)
				, com.lorravik.push.util.j.c(this.b));
		String url = d.c(this.b,uriPart);
		com.lorravik.push.net.b_2 request = new com.lorravik.push.net.b_2(url, params, new g(this));
		request.a();
	}
	

}
