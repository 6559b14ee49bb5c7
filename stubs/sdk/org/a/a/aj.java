/*
 * Replacement of the obfuscated XMPP client class org.a.a.aj (the XMPP connection) handing on to
 * Smack 4.4.8 (written from the app's calls): a Smack XMPPTCPConnection built from the settings in k.
 * The XMPP domain is the service name the app gives; the address dialled is the system property
 * "xmpp.host" (default 127.0.0.1) and the port "xmpp.port" (default: the port the app gives).
 */
package org.a.a;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.a.a.d.e;
import org.a.a.d.f;
import org.a.a.d.h;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class aj extends j {
	/** Whether the debugger is wanted: the system property "smack.debugEnabled". */
	public static boolean f = Boolean.getBoolean("smack.debugEnabled");

	private final XMPPTCPConnection connection;
	private final Map<m, ListenerAdapter> connectionListeners = new HashMap<m, ListenerAdapter>();
	private z roster;
	private h_2 chatManager;

	public aj(k config) {
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
		try {
			builder.setXmppDomain(config.serviceName);
		} catch (XmppStringprepException e) {
			throw new IllegalArgumentException(e);
		}
		builder.setHostAddressByNameOrIp(System.getProperty("xmpp.host", "127.0.0.1"));
		builder.setPort(Integer.getInteger("xmpp.port", config.port));
		switch (config.securityMode) {
		case required:
			builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			break;
		case disabled:
			builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			break;
		default:
			builder.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
			break;
		}
		builder.setCompressionEnabled(config.compressionEnabled);
		builder.setSendPresence(config.sendPresence);
		if (config.debuggerEnabled) {
			builder.enableDefaultDebugger();
		}
		connection = new XMPPTCPConnection(builder.build());
		Roster.getInstanceFor(connection).setRosterLoadedAtLogin(config.rosterLoadedAtLogin);
		ReconnectionManager reconnection = ReconnectionManager.getInstanceFor(connection);
		if (config.reconnectionAllowed) {
			reconnection.enableAutomaticReconnection();
		} else {
			reconnection.disableAutomaticReconnection();
		}
	}

	/** The Smack connection behind this one. */
	public XMPPTCPConnection getSmackConnection() {
		return connection;
	}

	/** Connects to the server. */
	public void a() throws ak {
		try {
			connection.connect();
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	/** Logs in with the given user name, password and resource. */
	public void a(String user, String password, String resource) throws ak {
		try {
			connection.login(user, password, Resourcepart.from(resource));
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	/** Whether the user is logged in. */
	public boolean f() {
		return connection.isAuthenticated();
	}

	/** Whether the connection is open. */
	public boolean g() {
		return connection.isConnected();
	}

	/** Closes the connection; it is not dialled again. */
	public void t() {
		ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
		connection.disconnect();
	}

	/** The full address of the logged-in user, or null before login. */
	public String d() {
		EntityFullJid user = connection.getUser();
		return user == null ? null : user.toString();
	}

	/** The XMPP domain (service name) of the server. */
	public String m() {
		return connection.getXMPPServiceDomain().toString();
	}

	public void sendPacket(f packet) {
		try {
			connection.sendStanza(packet.getSmackStanza());
		} catch (SmackException.NotConnectedException e) {
			throw new IllegalStateException("Not connected to server.", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The roster. Right after login it waits (up to the reply timeout) until the server has sent it,
	 * so the entries are there to read.
	 */
	@Override
	public z c() {
		Roster smackRoster = Roster.getInstanceFor(connection);
		if (connection.isAuthenticated() && smackRoster.isRosterLoadedAtLogin() && !smackRoster.isLoaded()) {
			final CountDownLatch loaded = new CountDownLatch(1);
			RosterLoadedListener listener = new RosterLoadedListener() {
				@Override
				public void onRosterLoaded(Roster r) {
					loaded.countDown();
				}

				@Override
				public void onRosterLoadingFailed(Exception e) {
					loaded.countDown();
				}
			};
			smackRoster.addRosterLoadedListener(listener);
			try {
				if (!smackRoster.isLoaded()) {
					loaded.await(connection.getReplyTimeout(), TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				smackRoster.removeRosterLoadedListener(listener);
			}
		}
		synchronized (this) {
			if (roster == null) {
				roster = new z(this, smackRoster);
			}
			return roster;
		}
	}

	public z getRoster() {
		return c();
	}

	/** The chat manager of this connection. */
	public synchronized h_2 r() {
		if (chatManager == null) {
			chatManager = new h_2(connection);
		}
		return chatManager;
	}

	/** Adds a listener for received packets that the filter accepts. */
	public void a(final s listener, final org.a.a.c.k filter) {
		connection.addStanzaListener(new StanzaListener() {
			@Override
			public void processStanza(Stanza stanza) {
				f packet = wrap(stanza);
				if (packet != null) {
					listener.processPacket(packet);
				}
			}
		}, new StanzaFilter() {
			@Override
			public boolean accept(Stanza stanza) {
				f packet = wrap(stanza);
				return packet != null && (filter == null || filter.accept(packet));
			}
		});
	}

	public void addConnectionListener(m listener) {
		ListenerAdapter adapter;
		synchronized (connectionListeners) {
			if (connectionListeners.containsKey(listener)) {
				return;
			}
			adapter = new ListenerAdapter(listener);
			connectionListeners.put(listener, adapter);
		}
		connection.addConnectionListener(adapter);
		ReconnectionManager.getInstanceFor(connection).addReconnectionListener(adapter);
	}

	public void removeConnectionListener(m listener) {
		ListenerAdapter adapter;
		synchronized (connectionListeners) {
			adapter = connectionListeners.remove(listener);
		}
		if (adapter != null) {
			connection.removeConnectionListener(adapter);
			ReconnectionManager.getInstanceFor(connection).removeReconnectionListener(adapter);
		}
	}

	private static f wrap(Stanza stanza) {
		if (stanza instanceof Message) {
			return new e((Message) stanza);
		}
		if (stanza instanceof Presence) {
			return new h((Presence) stanza);
		}
		return null;
	}

	/** Passes Smack's connection and reconnection events on to the app's listener. */
	private static final class ListenerAdapter implements ConnectionListener, ReconnectionListener {
		private final m listener;
		private volatile boolean dropped = false;

		ListenerAdapter(m listener) {
			this.listener = listener;
		}

		@Override
		public void connectionClosed() {
			listener.a();
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			dropped = true;
			listener.connectionClosedOnError(e);
		}

		@Override
		public void authenticated(XMPPConnection connection, boolean resumed) {
			if (dropped) {
				dropped = false;
				listener.b();
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
			listener.reconnectingIn(seconds);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			listener.reconnectionFailed(e);
		}
	}
}
