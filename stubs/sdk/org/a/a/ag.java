/*
 * Replacement of the obfuscated XMPP client class org.a.a.ag (the library's Android start-up hook)
 * handing on to Smack 4.4.8 (written from the app's calls): it makes Smack load its configuration,
 * providers and managers now rather than on the first connection.
 */
package org.a.a;

import android.content.Context;

import org.jivesoftware.smack.SmackConfiguration;

public final class ag {
	private ag() {
	}

	public static void a(Context context) {
		SmackConfiguration.getVersion();
	}
}
