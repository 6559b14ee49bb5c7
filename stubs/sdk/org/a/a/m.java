/*
 * Replacement of the obfuscated XMPP client class org.a.a.m (the connection listener) handing on to
 * Smack 4.4.8 (written from the app's calls). aj feeds it from Smack's ConnectionListener and
 * ReconnectionListener: a() = the connection was closed, b() = logged in again after a drop.
 */
package org.a.a;

public interface m {
	void a();

	void b();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionFailed(Exception e);
}
