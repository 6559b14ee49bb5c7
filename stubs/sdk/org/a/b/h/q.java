/*
 * Replacement of the obfuscated XMPP client class org.a.b.h.q (the MUC user status listener: changes
 * to the user's own role and affiliation in a room) handing on to Smack 4.4.8 (written from the
 * app's calls). a(actor, reason) = kicked, b(actor, reason) = banned; a() voice granted,
 * b() voice revoked, c() membership granted, d() membership revoked, e() moderator granted,
 * f() moderator revoked, g() ownership granted, h() ownership revoked, i() admin granted,
 * j() admin revoked.
 */
package org.a.b.h;

public interface q {
	void a(String actor, String reason);

	void b(String actor, String reason);

	void a();

	void b();

	void c();

	void d();

	void e();

	void f();

	void g();

	void h();

	void i();

	void j();
}
