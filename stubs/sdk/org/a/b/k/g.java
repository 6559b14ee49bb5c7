/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.g (the disco#items IQ parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's DiscoverItemsProvider.
 */
package org.a.b.k;

public class g extends org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider {
}
