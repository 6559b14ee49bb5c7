package com.lorravik.push.common;

import android.content.Context;

/**
 * The last step of d.e: resends the tags that failed, then uploads the app list.
 */
final class n implements Runnable {

	final Context a;

	n(Context context) {
		this.a = context;
	}

	@Override
	public void run() {
		d.i(a);
		d.d(a);
	}
}
