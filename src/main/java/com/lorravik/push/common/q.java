package com.lorravik.push.common;

import android.content.Context;

/**
 * Uploads the basic statistics (d.h) on the library's thread.
 */
final class q implements Runnable {

	final Context a;

	q(Context context) {
		this.a = context;
	}

	@Override
	public void run() {
		d.h(a);
	}
}
