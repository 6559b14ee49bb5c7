/*
 * Replacement of the obfuscated XMPP client class org.a.b.n.b_2 (user search IQ) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.n.b_2.a_2, is used;
 * it is Smack's UserSearch.Provider.
 */
package org.a.b.n;

public final class b_2 {
	private b_2() {
	}

	public static class a_2 extends org.jivesoftware.smackx.search.UserSearch.Provider {
	}
}
