/*
 * Replacement of the obfuscated XMPP client class org.a.b.w (private XML storage) handing on to
 * Smack 4.4.8 (written from the app's calls): only its parser, org.a.b.w.a_2, is used;
 * it is Smack's PrivateDataManager.PrivateDataIQProvider.
 */
package org.a.b;

public final class w {
	private w() {
	}

	public static class a_2 extends org.jivesoftware.smackx.iqprivate.PrivateDataManager.PrivateDataIQProvider {
	}
}
