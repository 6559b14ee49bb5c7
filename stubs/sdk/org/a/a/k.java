/*
 * Replacement of the obfuscated XMPP client class org.a.a.k (the connection configuration) handing
 * on to Smack 4.4.8 (written from the app's calls). It keeps the settings the app makes; aj turns
 * them into Smack's XMPPTCPConnectionConfiguration. The service name is the XMPP domain; the
 * address actually dialled is the system property "xmpp.host" (default 127.0.0.1) and the port is
 * "xmpp.port" (default: the port given here).
 */
package org.a.a;

public class k {
	public enum a_2 {
		required, enabled, disabled
	}

	final String serviceName;
	final int port;
	boolean saslAuthenticationEnabled = true;
	boolean reconnectionAllowed = true;
	boolean rosterLoadedAtLogin = true;
	boolean sendPresence = true;
	boolean compressionEnabled = false;
	a_2 securityMode = a_2.enabled;
	boolean debuggerEnabled = false;

	public k(String serviceName, int port) {
		this.serviceName = serviceName;
		this.port = port;
	}

	/**
	 * Kept for the app; Smack 4.4.8 always authenticates with SASL (it has no jabber:iq:auth), which
	 * the chat server accepts.
	 */
	public void setSASLAuthenticationEnabled(boolean enabled) {
		saslAuthenticationEnabled = enabled;
	}

	public void setReconnectionAllowed(boolean allowed) {
		reconnectionAllowed = allowed;
	}

	public void setRosterLoadedAtLogin(boolean loaded) {
		rosterLoadedAtLogin = loaded;
	}

	public void setSendPresence(boolean send) {
		sendPresence = send;
	}

	public void setCompressionEnabled(boolean enabled) {
		compressionEnabled = enabled;
	}

	public void setSecurityMode(a_2 mode) {
		securityMode = mode;
	}

	public void setDebuggerEnabled(boolean enabled) {
		debuggerEnabled = enabled;
	}
}
