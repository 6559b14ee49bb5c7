package com.lorravik.push.common;

/**
 * The device details answer: once taken, "mpush_statis_only" is set so d.c(Context) sends them
 * no more.
 */
final class y implements com.lorravik.push.net.c {

	final x a;

	y(x task) {
		this.a = task;
	}

	@Override
	public void a(String body) {
		com.lorravik.push.util.e.a("mpush_statis_only", "1");
	}

	@Override
	public void b(String error) {
		com.lorravik.push.util.g.b(d.a, "upload device details failed: " + error);
	}
}
