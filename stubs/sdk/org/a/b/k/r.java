/*
 * Replacement of the obfuscated XMPP client class org.a.b.k.r (the jabber:x:roster roster exchange
 * extension parser) handing on to Smack 4.4.8 (written from the app's calls). Smack 4.4.8's
 * extensions have no roster-exchange type, so the element is parsed as Smack's generic
 * StandardExtensionElement (name, attributes, children, text).
 */
package org.a.b.k;

import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;

public class r extends StandardExtensionElementProvider {
}
