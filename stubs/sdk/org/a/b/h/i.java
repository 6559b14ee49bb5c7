/*
 * Replacement of the obfuscated XMPP client class org.a.b.h.i (the MUC invitation rejection
 * listener) handing on to Smack 4.4.8 (written from the app's calls): a(invitee, reason).
 */
package org.a.b.h;

public interface i {
	void a(String invitee, String reason);
}
