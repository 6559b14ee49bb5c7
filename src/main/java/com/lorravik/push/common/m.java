package com.lorravik.push.common;

/**
 * The ignore answer: once taken, the flag is kept as "mpush_shared_ignore".
 */
final class m implements com.lorravik.push.net.c {

	final l a;

	m(l task) {
		this.a = task;
	}

	@Override
	public void a(String body) {
		com.lorravik.push.util.i.a("mpush_shared_ignore", a.a);
	}

	@Override
	public void b(String error) {
		com.lorravik.push.util.g.b(d.a, "set ignore failed: " + error);
	}
}
