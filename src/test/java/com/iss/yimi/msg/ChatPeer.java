package com.iss.yimi.msg;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import android.app.Application;
import android.content.Intent;

import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.service.XmppMessageService;
import com.iss.yimi.util.UserManager;

import org.a.a.aj;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other side of a chat: a plain Smack client of the chat server that .ci/run (or the README's
 * start) runs with stubs/prosody/run.sh start.
 */
final class ChatPeer {

    static final String DOMAIN = "im.chat.example";

    final XMPPTCPConnection connection;
    final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    final LinkedBlockingQueue<Presence> presences = new LinkedBlockingQueue<Presence>();

    private ChatPeer(XMPPTCPConnection connection) {
        this.connection = connection;
    }

    /** Fails the test, saying how to start it, when no chat server answers on 127.0.0.1:5678. */
    static void requireServer() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1", 5678), 1000);
        } catch (Exception e) {
            fail("the chat server is not running on 127.0.0.1:5678: start it with stubs/prosody/run.sh start"
                    + " (as .ci/run does) before these tests");
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Logs the app in as the account through its own code (UserManager's login, then the chat
     * login as LoginActivity does), and runs the chat service that the login starts.
     */
    static void loginApp(String account, String password) {
        requireServer();
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.logIn(account, password);
        XmppConnectionManager.getInstance().closeConnection();
        final boolean[] done = new boolean[1];
        XmppConnectionManager.getInstance().loginIm(app, account, password,
                new XmppConnectionManager.LoginCallback() {
                    @Override
                    public void callback(boolean isSuccess) {
                        done[0] = isSuccess;
                    }
                });
        for (int i = 0; i < 100 && !done[0]; i++) AppRunner.runFor(50);
        assertTrue("the app logged in to chat", done[0]);
        // the login calls back before it starts the chat service
        Intent service;
        for (int i = 0; (service = shadowOf(app).getNextStartedService()) == null && i < 100; i++) AppRunner.runFor(20);
        assertNotNull(service);
        Robolectric.buildService(XmppMessageService.class, service).create().startCommand(0, 0);
    }

    /** Takes the app's chat connection down as a lost network does: its socket closes under it. */
    static aj dropApp() throws Exception {
        aj dropped = XmppConnectionManager.getInstance().getConnection(RuntimeEnvironment.getApplication());
        ((Socket) ReflectionHelpers.getField(dropped.getSmackConnection(), "socket")).close();
        for (int i = 0; i < 100 && dropped.g(); i++) Thread.sleep(20);
        return dropped;
    }

    /** Logs in as the account (its chat account is made by the backend stand-in). */
    static ChatPeer login(String account, String password) throws Exception {
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN)
                .setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(5678)
                .setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .build();
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        final ChatPeer peer = new ChatPeer(connection);
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                Message m = (Message) stanza;
                if (m.getBody() != null) {
                    peer.received.add(m);
                }
            }
        }, StanzaTypeFilter.MESSAGE);
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                peer.presences.add((Presence) stanza);
            }
        }, StanzaTypeFilter.PRESENCE);
        Roster.getInstanceFor(connection).setSubscriptionMode(Roster.SubscriptionMode.manual);
        connection.connect();
        connection.login(account, password);
        return peer;
    }

    Message next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** The next presence of that type from the account, or null. */
    Presence nextPresence(Presence.Type type, String fromAccount, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Presence p;
        while ((p = presences.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (p.getType() == type && p.getFrom() != null
                    && p.getFrom().asBareJid().toString().equals(fromAccount + "@" + DOMAIN)) {
                return p;
            }
        }
        return null;
    }

    /** Sends a presence of that type (subscribe with its status text) to the account. */
    void sendPresence(Presence.Type type, String toAccount, String status) throws Exception {
        Presence p = connection.getStanzaFactory().buildPresenceStanza()
                .ofType(type).to(JidCreate.entityBareFrom(toAccount + "@" + DOMAIN)).build();
        if (status != null) {
            p.setStatus(status);
        }
        connection.sendStanza(p);
    }

    void send(String toAccount, String body) throws Exception {
        Message m = connection.getStanzaFactory().buildMessageStanza()
                .to(JidCreate.entityBareFrom(toAccount + "@" + DOMAIN))
                .ofType(Message.Type.chat)
                .setBody(body)
                .build();
        connection.sendStanza(m);
    }

    void close() {
        connection.disconnect();
    }
}
