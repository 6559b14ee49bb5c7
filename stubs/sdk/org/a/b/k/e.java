/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.e (the jabber:x:delay extension parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's LegacyDelayInformationProvider.
 */
package org.a.b.k;

public class e extends org.jivesoftware.smackx.delay.provider.LegacyDelayInformationProvider {
}
