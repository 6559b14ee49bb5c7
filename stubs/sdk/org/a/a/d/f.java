/*
 * Replacement of the obfuscated XMPP client class org.a.a.d.f (the packet, base of message and
 * presence) handing on to Smack 4.4.8 (written from the app's calls): it wraps a Smack stanza.
 */
package org.a.a.d;

import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public abstract class f {
	final Stanza stanza;

	f(Stanza stanza) {
		this.stanza = stanza;
	}

	/** The Smack stanza to send for this packet. */
	public Stanza getSmackStanza() {
		return stanza;
	}

	/** The sender's address, or null. */
	public String n() {
		Jid from = stanza.getFrom();
		return from == null ? null : from.toString();
	}

	/** The packet id; one is made up when the packet has none yet. */
	public String l() {
		if (!stanza.hasStanzaIdSet()) {
			stanza.setStanzaId();
		}
		return stanza.getStanzaId();
	}

	public void setPacketID(String id) {
		stanza.setStanzaId(id);
	}

	public void setTo(String to) {
		stanza.setTo(jid(to));
	}

	public void setFrom(String from) {
		stanza.setFrom(jid(from));
	}

	private static Jid jid(String address) {
		if (address == null) {
			return null;
		}
		try {
			return JidCreate.from(address);
		} catch (XmppStringprepException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return stanza.toXML().toString();
	}
}
