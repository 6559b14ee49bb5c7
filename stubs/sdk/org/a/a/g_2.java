/*
 * Replacement of the obfuscated XMPP client class org.a.a.g_2 (a one-to-one chat) handing on to
 * Smack 4.4.8 (written from the app's calls): a Smack Chat of smack-im.
 */
package org.a.a;

import org.a.a.d.e;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

public class g_2 {
	private final Chat chat;

	g_2(Chat chat) {
		this.chat = chat;
	}

	/** Sends the message to the chat's participant (as a chat message of this chat's thread). */
	public void sendMessage(e message) throws ak {
		try {
			chat.sendMessage((Message) message.getSmackStanza());
		} catch (Exception ex) {
			throw new ak(ex);
		}
	}

	public void addMessageListener(final n listener) {
		chat.addMessageListener(new ChatMessageListener() {
			@Override
			public void processMessage(Chat c, Message message) {
				listener.a(g_2.this, new e(message));
			}
		});
	}
}
