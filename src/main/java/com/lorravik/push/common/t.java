package com.lorravik.push.common;

/**
 * The read-messages answer: once taken, the stored "mpush_open_id" list is emptied.
 */
final class t implements com.lorravik.push.net.c {

	final s a;

	t(s task) {
		this.a = task;
	}

	@Override
	public void a(String body) {
		com.lorravik.push.util.e.a("mpush_open_id", "");
	}

	@Override
	public void b(String error) {
		com.lorravik.push.util.g.b(d.a, "report read failed: " + error);
	}
}
