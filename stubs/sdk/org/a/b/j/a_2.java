/*
 * Replacement of the obfuscated XMPP client class org.a.b.j.a_2 (the ping failed listener, XEP-0199)
 * handing on to Smack 4.4.8 (written from the app's calls): a() is called when the server stops
 * answering the keep-alive pings.
 */
package org.a.b.j;

public interface a_2 {
	void a();
}
