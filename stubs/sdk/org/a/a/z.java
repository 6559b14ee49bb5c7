/*
 * Replacement of the obfuscated XMPP client class org.a.a.z (the roster) handing on to
 * Smack 4.4.8 (written from the app's calls): the Smack Roster of the connection.
 */
package org.a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.a.a.d.h;
import org.a.a.d.l;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.RosterListener;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class z {
	/** How subscription requests are answered. */
	public enum d {
		accept_all, reject_all, manual
	}

	private final aj connection;
	private final Roster roster;

	z(aj connection, Roster roster) {
		this.connection = connection;
		this.roster = roster;
	}

	public static void setDefaultSubscriptionMode(d mode) {
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.valueOf(mode.name()));
	}

	/** All entries. */
	public Collection<aa> e() {
		return wrapEntries(roster.getEntries());
	}

	/** The entries that are in no group. */
	public Collection<aa> g() {
		return wrapEntries(roster.getUnfiledEntries());
	}

	/** The entry for an address, or null. */
	public aa b(String user) {
		BareJid jid = bare(user);
		if (jid == null) {
			return null;
		}
		RosterEntry entry = roster.getEntry(jid);
		return entry == null ? null : new aa(entry);
	}

	/** The group with that name, or null. */
	public ab d(String name) {
		RosterGroup group = roster.getGroup(name);
		return group == null ? null : new ab(group);
	}

	/** Makes a new (still empty) group. */
	public ab a(String name) {
		return new ab(roster.createGroup(name));
	}

	/** All groups. */
	public Collection<ab> i() {
		List<ab> groups = new ArrayList<ab>();
		for (RosterGroup group : roster.getGroups()) {
			groups.add(new ab(group));
		}
		return groups;
	}

	/** The current presence of a contact (unavailable when none is known). */
	public h e(String user) {
		BareJid jid = bare(user);
		if (jid == null) {
			return new h(h.b_2.unavailable);
		}
		return new h(roster.getPresence(jid));
	}

	/**
	 * Adds the contact to the roster under the name and groups given, then asks for a subscription
	 * to the contact's presence, with the message as the request's status text.
	 */
	public void a(String user, String name, String message, String[] groups) throws ak {
		try {
			BareJid jid = JidCreate.bareFrom(user);
			roster.createItem(jid, name, groups);
			Presence subscribe = new Presence(jid, Presence.Type.subscribe);
			if (message != null) {
				subscribe.setStatus(message);
			}
			connection.getSmackConnection().sendStanza(subscribe);
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	public void removeEntry(aa entry) throws ak {
		try {
			roster.removeEntry(entry.entry);
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	public void addRosterListener(final ac listener) {
		roster.addRosterListener(new RosterListener() {
			@Override
			public void entriesAdded(Collection<Jid> addresses) {
				listener.entriesAdded(items(addresses));
			}

			@Override
			public void entriesUpdated(Collection<Jid> addresses) {
				listener.entriesUpdated(items(addresses));
			}

			@Override
			public void entriesDeleted(Collection<Jid> addresses) {
				listener.entriesDeleted(items(addresses));
			}

			@Override
			public void presenceChanged(Presence presence) {
				listener.presenceChanged(new h(presence));
			}
		});
	}

	/** Roster items for the changed addresses; an address no longer in the roster is "remove". */
	private Collection<l.a_2> items(Collection<Jid> addresses) {
		List<l.a_2> items = new ArrayList<l.a_2>();
		for (Jid address : addresses) {
			RosterEntry entry = roster.getEntry(address.asBareJid());
			l.c type = entry == null ? l.c.remove : l.c.valueOf(entry.getType().name());
			items.add(new l.a_2(address.toString(), type));
		}
		return items;
	}

	private static Collection<aa> wrapEntries(Collection<RosterEntry> entries) {
		List<aa> wrapped = new ArrayList<aa>();
		for (RosterEntry entry : entries) {
			wrapped.add(new aa(entry));
		}
		return wrapped;
	}

	private static BareJid bare(String user) {
		if (user == null) {
			return null;
		}
		try {
			return JidCreate.bareFrom(user);
		} catch (XmppStringprepException e) {
			return null;
		}
	}
}
