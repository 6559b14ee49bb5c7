/*
 * Replacement of the obfuscated XMPP client class org.a.b.i.t (offline message indicator extension) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.i.t.a_2, is used;
 * it is Smack's OfflineMessageInfo.Provider.
 */
package org.a.b.i;

public final class t {
	private t() {
	}

	public static class a_2 extends org.jivesoftware.smackx.offline.packet.OfflineMessageInfo.Provider {
	}
}
