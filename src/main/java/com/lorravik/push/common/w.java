package com.lorravik.push.common;

/**
 * The auth SMS answer, sent on to v's handler (u).
 */
final class w implements com.lorravik.push.net.c {

	final v a;

	w(v task) {
		this.a = task;
	}

	@Override
	public void a(String body) {
		a.d_3.obtainMessage(0, body).sendToTarget();
	}

	@Override
	public void b(String error) {
		a.d_3.obtainMessage(1, error).sendToTarget();
	}
}
