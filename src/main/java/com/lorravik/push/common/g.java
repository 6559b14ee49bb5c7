package com.lorravik.push.common;

/**
 * The alias answer: once the server took it, the alias is kept as "mpush_shared_alias".
 */
final class g implements com.lorravik.push.net.c {

	final f a;

	g(f task) {
		this.a = task;
	}

	@Override
	public void a(String body) {
		com.lorravik.push.util.i.a("mpush_shared_alias", a.a);
	}

	@Override
	public void b(String error) {
		com.lorravik.push.util.g.b(d.a, "set alias failed: " + error);
	}
}
