package com.lorravik.push.common;

/**
 * The app list answer: once taken, the list sent (d.c) is kept as "mpush_shared_applist".
 */
final class k implements com.lorravik.push.net.c {

	@Override
	public void a(String body) {
		com.lorravik.push.util.i.a("mpush_shared_applist", d.c);
	}

	@Override
	public void b(String error) {
		com.lorravik.push.util.g.b(d.a, "upload appList failed: " + error);
	}
}
