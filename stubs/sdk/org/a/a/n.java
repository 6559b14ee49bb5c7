/*
 * Replacement of the obfuscated XMPP client class org.a.a.n (the chat message listener) handing on to
 * Smack 4.4.8 (written from the app's calls).
 */
package org.a.a;

import org.a.a.d.e;

public interface n {
	void a(g_2 chat, e message);
}
