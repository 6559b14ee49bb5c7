/*
 * Replacement of the obfuscated XMPP client class org.a.a.i (the chat manager listener) handing on to
 * Smack 4.4.8 (written from the app's calls): a(chat, createdLocally) is called for each new chat.
 */
package org.a.a;

public interface i {
	void a(g_2 chat, boolean createdLocally);
}
