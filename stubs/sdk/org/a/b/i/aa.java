/*
 * Replacement of the obfuscated XMPP client class org.a.b.i.aa (shared groups info IQ) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.i.aa.a_2, is used;
 * it is Smack's SharedGroupsInfo.Provider.
 */
package org.a.b.i;

public final class aa {
	private aa() {
	}

	public static class a_2 extends org.jivesoftware.smackx.sharedgroups.packet.SharedGroupsInfo.Provider {
	}
}
