/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.u (the XHTML-IM extension parser) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's XHTMLExtensionProvider.
 */
package org.a.b.k;

public class u extends org.jivesoftware.smackx.xhtmlim.provider.XHTMLExtensionProvider {
}
