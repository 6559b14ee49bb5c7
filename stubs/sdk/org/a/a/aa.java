/*
 * Replacement of the obfuscated XMPP client class org.a.a.aa (the roster entry) handing on to
 * Smack 4.4.8 (written from the app's calls).
 */
package org.a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.a.a.d.l;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;

public class aa {
	final RosterEntry entry;

	aa(RosterEntry entry) {
		this.entry = entry;
	}

	/** The contact's bare address. */
	public String a() {
		return entry.getJid().toString();
	}

	/** The name given to the contact, or null. */
	public String b() {
		return entry.getName();
	}

	/** The groups the entry is in. */
	public Collection<ab> c() {
		List<ab> groups = new ArrayList<ab>();
		for (RosterGroup group : entry.getGroups()) {
			groups.add(new ab(group));
		}
		return groups;
	}

	/** The subscription type. */
	public l.c d() {
		return l.c.valueOf(entry.getType().name());
	}

	/** Renames the contact on the server. */
	public void setName(String name) {
		try {
			entry.setName(name);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
