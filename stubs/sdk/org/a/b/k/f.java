/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.f (the disco#info IQ parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's DiscoverInfoProvider.
 */
package org.a.b.k;

public class f extends org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider {
}
