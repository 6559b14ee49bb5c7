/*
 * Replacement of the obfuscated XMPP client class org.a.a.ab (the roster group) handing on to
 * Smack 4.4.8 (written from the app's calls).
 */
package org.a.a;

import org.jivesoftware.smack.roster.RosterGroup;

public class ab {
	private final RosterGroup group;

	ab(RosterGroup group) {
		this.group = group;
	}

	/** The group's name. */
	public String a() {
		return group.getName();
	}

	/** Puts the entry into this group on the server. */
	public void addEntry(aa entry) throws ak {
		try {
			group.addEntry(entry.entry);
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	/** Takes the entry out of this group on the server. */
	public void removeEntry(aa entry) throws ak {
		try {
			group.removeEntry(entry.entry);
		} catch (Exception e) {
			throw new ak(e);
		}
	}
}
