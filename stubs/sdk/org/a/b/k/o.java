/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.o (the extended stanza addressing parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's MultipleAddressesProvider.
 */
package org.a.b.k;

public class o extends org.jivesoftware.smackx.address.provider.MultipleAddressesProvider {
}
