/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.c (the data form extension parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's DataFormProvider.
 */
package org.a.b.k;

public class c extends org.jivesoftware.smackx.xdata.provider.DataFormProvider {
}
