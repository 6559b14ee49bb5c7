/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.s (the stream initiation IQ parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's StreamInitiationProvider.
 */
package org.a.b.k;

public class s extends org.jivesoftware.smackx.si.provider.StreamInitiationProvider {
}
