/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.m (the MUC user extension parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's MUCUserProvider.
 */
package org.a.b.k;

public class m extends org.jivesoftware.smackx.muc.provider.MUCUserProvider {
}
