/*
 * Replacement of the obfuscated XMPP client class org.a.a.e.d (the privacy list IQ parser) handing on
 * to Smack 4.4.8 (written from the app's calls): Smack's PrivacyProvider.
 */
package org.a.a.e;

import org.jivesoftware.smackx.privacy.provider.PrivacyProvider;

public class d extends PrivacyProvider {
}
