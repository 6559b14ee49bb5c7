/*
 * Defers d.c(Context, boolean, String...) until the queued task runs, so tag validation,
 * throttling and the request all happen there.
 */
package com.lorravik.push.common;

import android.content.Context;

final class i implements Runnable {

	final Context a;
	final boolean b;
	final String[] c;
	
	i(Context context,boolean enable,String[] tags){
		this.a = context;
		this.b = enable;
		this.c = tags;
	}
	
	@Override
	public void run() {
		d.c(this.a,b, c);
	}

}
