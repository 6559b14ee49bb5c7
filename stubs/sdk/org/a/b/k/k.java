/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.k (the MUC admin IQ parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's MUCAdminProvider.
 */
package org.a.b.k;

public class k extends org.jivesoftware.smackx.muc.provider.MUCAdminProvider {
}
