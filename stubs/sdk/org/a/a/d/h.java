/*
 * Replacement of the obfuscated XMPP client class org.a.a.d.h (the presence) handing on to
 * Smack 4.4.8 (written from the app's calls): a Smack Presence. Its type set also has
 * rcvedsubscribe ("subscription request received"), which Smack's Presence cannot carry, so such a
 * presence is sent as a presence stanza written with that type.
 */
package org.a.a.d;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class h extends f {
	/** Presence types. */
	public enum b_2 {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error, rcvedsubscribe
	}

	/** Presence modes (show). */
	public enum a_2 {
		chat, available, away, xa, dnd
	}

	private final b_2 type;

	public h(b_2 type) {
		super(new Presence(type == b_2.rcvedsubscribe ? Presence.Type.available : Presence.Type.valueOf(type.name())));
		this.type = type;
	}

	/** Wraps a presence Smack received or made. */
	public h(Presence presence) {
		super(presence);
		Presence.Type t = presence.getType();
		this.type = t == Presence.Type.probe ? b_2.available : b_2.valueOf(t.name());
	}

	private Presence presence() {
		return (Presence) stanza;
	}

	/** The type. */
	public b_2 d() {
		return type;
	}

	/** The status text, or null. */
	public String e() {
		return presence().getStatus();
	}

	/** Whether the type is available. */
	public boolean b() {
		return type == b_2.available;
	}

	public void setMode(a_2 mode) {
		presence().setMode(Presence.Mode.valueOf(mode.name()));
	}

	public void setPriority(int priority) {
		presence().setPriority(priority);
	}

	@Override
	public Stanza getSmackStanza() {
		if (type == b_2.rcvedsubscribe) {
			return new TypedPresence(presence(), type.name());
		}
		return stanza;
	}

	/** A presence stanza with a type outside Smack's set. */
	private static final class TypedPresence extends Stanza {
		private final String type;

		TypedPresence(Presence presence, String type) {
			super(presence);
			this.type = type;
		}

		@Override
		public String getElementName() {
			return Presence.ELEMENT;
		}

		@Override
		public CharSequence toXML(XmlEnvironment environment) {
			XmlStringBuilder xml = new XmlStringBuilder();
			xml.halfOpenElement(Presence.ELEMENT);
			xml.optAttribute("to", getTo());
			xml.optAttribute("from", getFrom());
			xml.optAttribute("id", getStanzaId());
			xml.attribute("type", type);
			xml.closeEmptyElement();
			return xml;
		}

		@Override
		public String toString() {
			return toXML((XmlEnvironment) null).toString();
		}
	}
}
