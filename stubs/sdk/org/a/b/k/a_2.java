/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.a_2 (the ad-hoc command IQ parser and
 * its error-condition parsers) handing on to Smack 4.4.8 (written from the app's calls):
 * Smack's AdHocCommandDataProvider and its nested error providers.
 */
package org.a.b.k;

import org.jivesoftware.smackx.commands.provider.AdHocCommandDataProvider;

public class a_2 extends AdHocCommandDataProvider {
	/** malformed-action */
	public static class e extends AdHocCommandDataProvider.MalformedActionError {
	}

	/** bad-locale */
	public static class b_2 extends AdHocCommandDataProvider.BadLocaleError {
	}

	/** bad-payload */
	public static class c extends AdHocCommandDataProvider.BadPayloadError {
	}

	/** bad-sessionid */
	public static class d extends AdHocCommandDataProvider.BadSessionIDError {
	}

	/** session-expired */
	public static class f extends AdHocCommandDataProvider.SessionExpiredError {
	}
}
