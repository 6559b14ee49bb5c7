package com.iss.yimi.account;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * The chat account of an app account on the chat server the tests run against (stubs/prosody,
 * started by stubs/prosody/run.sh on 127.0.0.1:5678), made as the real backend makes it at
 * registration: the app's account and password, by in-band registration.
 */
final class ChatServer {

    private ChatServer() {
    }

    static void ensureAccount(String account, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("im.chat.example")
                .setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(5678)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .build());
        connection.connect();
        try {
            AccountManager manager = AccountManager.getInstance(connection);
            manager.sensitiveOperationOverInsecureConnection(true);
            manager.createAccount(Localpart.from(account), password);
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getStanzaError().getCondition() != StanzaError.Condition.conflict) {
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }
}
