/*
 * Queued by d.a(Context, String, int, AuthSmsCallBack). It sends the mobile number and the time as
 * decimal text (60 becomes "60") to /api/dv/{j.a}/{j.c}/authsms. d_3 is the u that wraps the
 * caller's callback. w(this) gets the response and can reach d_3 through this task's fields.
 */
package com.lorravik.push.common;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

final class v implements Runnable {

	
	final String a; 
	final int b;
	final Context c;
	final Handler d_3;
	
	v(String mobile,int time,Context context,Handler handler){
		this.a = mobile;
		this.b = time;
		this.c = context;
		this.d_3 = handler;
	}

	@Override
	public void run() {
		List<com.lorravik.push.net.a_2> params = new ArrayList<com.lorravik.push.net.a_2>();
		params.add(new com.lorravik.push.net.a_2("mobile", a));
		params.add(new com.lorravik.push.net.a_2("time", String.valueOf(b)));
		
		String mpushCId = com.lorravik.push.util.j.c(this.c);
		String uriPart = String.format("/api/dv/%s/%s/authsms",com.lorravik.push.util.j.a(this.c),
				mpushCId);
		
		String url = d.c(this.c,uriPart);
		com.lorravik.push.net.b_2 request = new com.lorravik.push.net.b_2(url, params, new w(this));
		request.a();
	}

}
