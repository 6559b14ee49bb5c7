/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.t (the vCard IQ parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's VCardProvider.
 */
package org.a.b.k;

public class t extends org.jivesoftware.smackx.vcardtemp.provider.VCardProvider {
}
