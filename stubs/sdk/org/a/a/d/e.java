/*
 * Replacement of the obfuscated XMPP client class org.a.a.d.e (the message) handing on to
 * Smack 4.4.8 (written from the app's calls): a Smack Message; the named properties
 * (a(name, value) / f(name)) travel as Smack's Jive properties extension.
 */
package org.a.a.d;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class e extends f {
	public enum c {
		normal, chat, groupchat, headline, error
	}

	public e() {
		super(new Message());
	}

	/** Wraps a message Smack received or made. */
	public e(Message message) {
		super(message);
	}

	private Message message() {
		return (Message) stanza;
	}

	public void setBody(String body) {
		message().setBody(body);
	}

	/** The body text, or null. */
	public String e() {
		return message().getBody();
	}

	public void setType(c type) {
		message().setType(Message.Type.valueOf(type.name()));
	}

	/** Sets a named property. */
	public void a(String name, Object value) {
		JivePropertiesManager.addProperty(stanza, name, value);
	}

	/** A named property, or null. */
	public Object f(String name) {
		return JivePropertiesManager.getProperty(stanza, name);
	}
}
