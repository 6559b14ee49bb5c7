package com.lorravik.push.common;

import android.content.Context;

/**
 * Deletes tags: sends them with the "off" flag through d.c.
 */
final class h implements Runnable {

	final String[] a;
	final Context b;

	h(String[] tags, Context context) {
		this.a = tags;
		this.b = context;
	}

	@Override
	public void run() {
		d.c(b, false, a);
	}
}
