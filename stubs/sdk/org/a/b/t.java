/*
 * Replacement of the obfuscated XMPP client class org.a.b.t (the offline message manager, XEP-0013)
 * handing on to Smack 4.4.8 (written from the app's calls): Smack's OfflineMessageManager.
 */
package org.a.b;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.a.a.aj;
import org.a.a.ak;
import org.a.a.d.e;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.offline.OfflineMessageManager;

public class t {
	private final OfflineMessageManager manager;

	public t(aj connection) {
		manager = OfflineMessageManager.getInstanceFor(connection.getSmackConnection());
	}

	/** How many messages the server holds for the user. */
	public int b() throws ak {
		try {
			return manager.getMessageCount();
		} catch (Exception ex) {
			throw new ak(ex);
		}
	}

	/** Fetches all held messages. */
	public Iterator<e> d() throws ak {
		try {
			List<e> messages = new ArrayList<e>();
			for (Message message : manager.getMessages()) {
				messages.add(new e(message));
			}
			return messages.iterator();
		} catch (Exception ex) {
			throw new ak(ex);
		}
	}

	/** Deletes all held messages on the server. */
	public void e() throws ak {
		try {
			manager.deleteMessages();
		} catch (Exception ex) {
			throw new ak(ex);
		}
	}
}
