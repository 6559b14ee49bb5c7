package com.lorravik.push.common;

/**
 * The screen map answer (logged).
 */
final class p implements com.lorravik.push.net.c {

	final o a;

	p(o task) {
		this.a = task;
	}

	@Override
	public void a(String body) {
		com.lorravik.push.util.g.a(d.a, "screens sent: " + a.a.size());
	}

	@Override
	public void b(String error) {
		com.lorravik.push.util.g.b(d.a, "send screens failed: " + error);
	}
}
