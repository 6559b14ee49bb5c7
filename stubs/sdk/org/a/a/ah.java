/*
 * Replacement of the obfuscated XMPP client class org.a.a.ah (the library-wide configuration)
 * handing on to Smack 4.4.8 (written from the app's calls).
 */
package org.a.a;

import org.jivesoftware.smackx.ping.PingManager;

public final class ah {
	private ah() {
	}

	/** Seconds between keep-alive pings for every connection made afterwards. */
	public static void setDefaultPingInterval(int seconds) {
		PingManager.setDefaultPingInterval(seconds);
	}
}
