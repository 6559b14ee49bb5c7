package com.lorravik.push.common;

/**
 * The basic statistics answer (logged; the signature was stored before sending).
 */
final class r implements com.lorravik.push.net.c {

	@Override
	public void a(String body) {
		com.lorravik.push.util.g.a(d.a, "basic info sent");
	}

	@Override
	public void b(String error) {
		com.lorravik.push.util.g.b(d.a, "upload basic info failed: " + error);
	}
}
