/*
 * Replacement of the obfuscated XMPP client class org.a.b.i.c (chat state extension) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.i.c.a_2, is used;
 * it is Smack's ChatStateExtensionProvider.
 */
package org.a.b.i;

public final class c {
	private c() {
	}

	public static class a_2 extends org.jivesoftware.smackx.chatstates.provider.ChatStateExtensionProvider {
	}
}
