/*
 * Replacement of the obfuscated XMPP client class org.a.b.i.l (last activity IQ) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.i.l.a_2, is used;
 * it is Smack's LastActivity.Provider.
 */
package org.a.b.i;

public final class l {
	private l() {
	}

	public static class a_2 extends org.jivesoftware.smackx.iqlast.packet.LastActivity.Provider {
	}
}
