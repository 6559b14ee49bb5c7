/*
 * Replacement of the obfuscated XMPP client class org.a.b.j.b_2 (the ping manager, XEP-0199) handing
 * on to Smack 4.4.8 (written from the app's calls): Smack's PingManager of the connection.
 */
package org.a.b.j;

import java.util.Map;
import java.util.HashMap;

import org.a.a.aj;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class b_2 {
	/** One Smack listener per app listener, so that unregistering finds the one registered. */
	private static final Map<a_2, PingFailedListener> ADAPTERS = new HashMap<a_2, PingFailedListener>();

	private final PingManager pingManager;

	private b_2(PingManager pingManager) {
		this.pingManager = pingManager;
	}

	/** The ping manager of the connection. */
	public static b_2 a(aj connection) {
		return new b_2(PingManager.getInstanceFor(connection.getSmackConnection()));
	}

	public void registerPingFailedListener(final a_2 listener) {
		pingManager.registerPingFailedListener(adapter(listener));
	}

	public void unregisterPingFailedListener(a_2 listener) {
		pingManager.unregisterPingFailedListener(adapter(listener));
	}

	private static PingFailedListener adapter(final a_2 listener) {
		synchronized (ADAPTERS) {
			PingFailedListener adapter = ADAPTERS.get(listener);
			if (adapter == null) {
				adapter = new PingFailedListener() {
					@Override
					public void pingFailed() {
						listener.a();
					}
				};
				ADAPTERS.put(listener, adapter);
			}
			return adapter;
		}
	}
}
