/*
 * Replacement of the obfuscated XMPP client class org.a.a.h_2 (the chat manager) handing on to
 * Smack 4.4.8 (written from the app's calls): Smack's (one-to-one) ChatManager of smack-im.
 */
package org.a.a;

import java.util.Collections;
import java.util.Map;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class h_2 {
	private final ChatManager chatManager;
	/** One wrapper per Smack chat (Smack's ChatManager keeps its chats as long, too). */
	private final Map<Chat, g_2> chats = Collections.synchronizedMap(new HashMap<Chat, g_2>());

	h_2(XMPPConnection connection) {
		chatManager = ChatManager.getInstanceFor(connection);
	}

	/** Opens a chat with the address; the listener (may be null) gets the messages that come in. */
	public g_2 a(String user, n listener) {
		Chat chat;
		try {
			chat = chatManager.createChat(JidCreate.entityFrom(user));
		} catch (XmppStringprepException e) {
			throw new IllegalArgumentException(e);
		}
		g_2 wrapped = wrap(chat);
		if (listener != null) {
			wrapped.addMessageListener(listener);
		}
		return wrapped;
	}

	public void addChatListener(final i listener) {
		chatManager.addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				listener.a(wrap(chat), createdLocally);
			}
		});
	}

	private g_2 wrap(Chat chat) {
		synchronized (chats) {
			g_2 wrapped = chats.get(chat);
			if (wrapped == null) {
				wrapped = new g_2(chat);
				chats.put(chat, wrapped);
			}
			return wrapped;
		}
	}
}
