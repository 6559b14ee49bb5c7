/*
 * Replacement of the obfuscated XMPP client class org.a.a.ac (the roster listener) handing on to
 * Smack 4.4.8 (written from the app's calls). Changed entries arrive as roster items (l.a_2) carrying
 * the contact's address and subscription type.
 */
package org.a.a;

import java.util.Collection;

import org.a.a.d.h;
import org.a.a.d.l;

public interface ac {
	void presenceChanged(h presence);

	void entriesAdded(Collection<l.a_2> entries);

	void entriesUpdated(Collection<l.a_2> entries);

	void entriesDeleted(Collection<l.a_2> entries);
}
