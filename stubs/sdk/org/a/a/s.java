/*
 * Replacement of the obfuscated XMPP client class org.a.a.s (the packet listener) handing on to
 * Smack 4.4.8 (written from the app's calls).
 */
package org.a.a;

import org.a.a.d.f;

public interface s {
	void processPacket(f packet);
}
