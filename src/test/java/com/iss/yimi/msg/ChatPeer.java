package com.iss.yimi.msg;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import static org.junit.Assert.fail;

/**
 * The other side of a chat: a plain Smack client of the chat server that .ci/run (or the README's
 * start) runs with stubs/prosody/run.sh start.
 */
final class ChatPeer {

    static final String DOMAIN = "im.chat.example";

    final XMPPTCPConnection connection;
    final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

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

    /** Logs in as the account (its chat account is made by the backend stand-in). */
    static ChatPeer login(String account, String password) throws Exception {
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN)
                .setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(5678)
                .setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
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
        connection.connect();
        connection.login(account, password);
        return peer;
    }

    Message next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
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
