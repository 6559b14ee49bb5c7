/*
 * Replacement of the obfuscated XMPP client class org.a.a.d.l (the roster packet: its item and
 * subscription types) handing on to Smack 4.4.8 (written from the app's calls).
 */
package org.a.a.d;

public class l {
	/** Subscription types of a roster item. */
	public enum c {
		none, to, from, both, remove
	}

	/** One roster item: the contact's address and its subscription type. */
	public static class a_2 {
		private final String user;
		private final c type;

		public a_2(String user, c type) {
			this.user = user;
			this.type = type;
		}

		public String a() {
			return user;
		}

		public c c() {
			return type;
		}
	}
}
