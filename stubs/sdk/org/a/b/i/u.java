/*
 * Replacement of the obfuscated XMPP client class org.a.b.i.u (offline message request IQ) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.i.u.b_2, is used;
 * it is Smack's OfflineMessageRequest.Provider.
 */
package org.a.b.i;

public final class u {
	private u() {
	}

	public static class b_2 extends org.jivesoftware.smackx.offline.packet.OfflineMessageRequest.Provider {
	}
}
