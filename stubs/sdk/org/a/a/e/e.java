/*
 * Replacement of the obfuscated XMPP client class org.a.a.e.e (the provider manager) handing on to
 * Smack 4.4.8 (written from the app's calls): registrations go to Smack's ProviderManager.
 */
package org.a.a.e;

import org.jivesoftware.smack.provider.ProviderManager;

public class e {
	private static final e INSTANCE = new e();

	private e() {
	}

	public static e a() {
		return INSTANCE;
	}

	/** Registers the parser for an IQ child element. */
	public void a(String elementName, String namespace, Object provider) {
		ProviderManager.addIQProvider(elementName, namespace, provider);
	}

	/** Registers the parser for a packet extension element. */
	public void b(String elementName, String namespace, Object provider) {
		ProviderManager.addExtensionProvider(elementName, namespace, provider);
	}
}
