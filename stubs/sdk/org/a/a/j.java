/*
 * Replacement of the obfuscated XMPP client class org.a.a.j (the abstract connection) handing on to
 * Smack 4.4.8 (written from the app's calls). The one concrete connection is aj.
 */
package org.a.a;

public abstract class j {
	/** The roster of the logged-in user. */
	public abstract z c();
}
