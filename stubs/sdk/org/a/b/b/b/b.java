/*
 * Replacement of the obfuscated XMPP client class org.a.b.b.b.b (SOCKS5 bytestream IQ) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.b.b.b.a_2, is used;
 * it is Smack's BytestreamsProvider.
 */
package org.a.b.b.b;

public final class b {
	private b() {
	}

	public static class a_2 extends org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider {
	}
}
