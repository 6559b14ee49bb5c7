/*
 * Replacement of the obfuscated XMPP client class org.a.a.c.k (the packet type filter) handing on to
 * Smack 4.4.8 (written from the app's calls): accepts packets of the given class (e.g. presences).
 */
package org.a.a.c;

import org.a.a.d.f;

public class k {
	private final Class<?> type;

	public k(Class<?> type) {
		this.type = type;
	}

	public boolean accept(f packet) {
		return type.isInstance(packet);
	}
}
