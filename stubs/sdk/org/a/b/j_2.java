/*
 * Replacement of the obfuscated XMPP client class org.a.b.j_2 (group chat invitation) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.j_2.a_2, is used;
 * it is Smack's GroupChatInvitation.Provider.
 */
package org.a.b;

public final class j_2 {
	private j_2() {
	}

	public static class a_2 extends org.jivesoftware.smackx.muc.packet.GroupChatInvitation.Provider {
	}
}
