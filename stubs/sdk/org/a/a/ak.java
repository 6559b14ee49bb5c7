/*
 * Replacement of the obfuscated XMPP client class org.a.a.ak (the XMPP exception) handing on to
 * Smack 4.4.8 (written from the app's calls). It is a Smack XMPPException, so code that catches
 * org.jivesoftware.smack.XMPPException catches it too; Smack's own failures arrive wrapped as its cause.
 */
package org.a.a;

public class ak extends org.jivesoftware.smack.XMPPException {
	private static final long serialVersionUID = 1L;

	public ak(String message) {
		super(message);
	}

	public ak(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
		if (cause instanceof InterruptedException) {
			Thread.currentThread().interrupt();
		}
	}
}
