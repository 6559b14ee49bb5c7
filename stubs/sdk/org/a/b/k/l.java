/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.l (the MUC owner IQ parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's MUCOwnerProvider.
 */
package org.a.b.k;

public class l extends org.jivesoftware.smackx.muc.provider.MUCOwnerProvider {
}
