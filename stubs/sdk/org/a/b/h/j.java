/*
 * Replacement of the obfuscated XMPP client class org.a.b.h.j (a multi-user chat room, XEP-0045)
 * handing on to Smack 4.4.8 (written from the app's calls): Smack's MultiUserChat.
 */
package org.a.b.h;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.a.a.aj;
import org.a.a.ak;
import org.a.a.d.e;
import org.a.a.s;
import org.a.b.f_2;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.UserStatusListener;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class j {
	private final MultiUserChat muc;

	public j(aj connection, String room) {
		try {
			muc = MultiUserChatManager.getInstanceFor(connection.getSmackConnection())
					.getMultiUserChat(JidCreate.entityBareFrom(room));
		} catch (XmppStringprepException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Creates the room and enters it under the nickname; the room stays locked until configured. */
	public void create(String nickname) throws ak {
		try {
			muc.create(Resourcepart.from(nickname));
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	/** The room's configuration form. */
	public f_2 d() throws ak {
		try {
			return new f_2(muc.getConfigurationForm());
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	/** Sends the filled-in configuration form. */
	public void sendConfigurationForm(f_2 form) throws ak {
		try {
			muc.sendConfigurationForm(form.getSmackAnswerForm());
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	/** Enters the room under the nickname. */
	public void join(String nickname) throws ak {
		try {
			muc.join(Resourcepart.from(nickname));
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	/** Sends a message to everyone in the room. */
	public void sendMessage(String text) throws ak {
		try {
			muc.sendMessage(text);
		} catch (Exception e) {
			throw new ak(e);
		}
	}

	/** The room addresses (room@service/nick) of those in the room. */
	public Iterator<String> j() {
		List<String> occupants = new ArrayList<String>();
		for (EntityFullJid occupant : muc.getOccupants()) {
			occupants.add(occupant.toString());
		}
		return occupants.iterator();
	}

	/** Listens for the room's group messages. */
	public void addMessageListener(final s listener) {
		muc.addMessageListener(new MessageListener() {
			@Override
			public void processMessage(Message message) {
				listener.processPacket(new e(message));
			}
		});
	}

	public void addInvitationRejectionListener(final i listener) {
		muc.addInvitationRejectionListener(new InvitationRejectionListener() {
			@Override
			public void invitationDeclined(EntityBareJid invitee, String reason, Message message,
					MUCUser.Decline rejection) {
				listener.a(str(invitee), reason);
			}
		});
	}

	public void addParticipantStatusListener(final m listener) {
		muc.addParticipantStatusListener(new ParticipantStatusListener() {
			@Override
			public void joined(EntityFullJid participant) {
				listener.joined(str(participant));
			}

			@Override
			public void left(EntityFullJid participant) {
				listener.left(str(participant));
			}

			@Override
			public void kicked(EntityFullJid participant, Jid actor, String reason) {
				listener.a(str(participant), str(actor), reason);
			}

			@Override
			public void banned(EntityFullJid participant, Jid actor, String reason) {
				listener.b(str(participant), str(actor), reason);
			}

			@Override
			public void nicknameChanged(EntityFullJid participant, Resourcepart newNickname) {
				listener.a(str(participant), str(newNickname));
			}

			@Override
			public void voiceGranted(EntityFullJid participant) {
				listener.voiceGranted(str(participant));
			}

			@Override
			public void voiceRevoked(EntityFullJid participant) {
				listener.voiceRevoked(str(participant));
			}

			@Override
			public void membershipGranted(EntityFullJid participant) {
				listener.membershipGranted(str(participant));
			}

			@Override
			public void membershipRevoked(EntityFullJid participant) {
				listener.membershipRevoked(str(participant));
			}

			@Override
			public void moderatorGranted(EntityFullJid participant) {
				listener.moderatorGranted(str(participant));
			}

			@Override
			public void moderatorRevoked(EntityFullJid participant) {
				listener.moderatorRevoked(str(participant));
			}

			@Override
			public void ownershipGranted(EntityFullJid participant) {
				listener.ownershipGranted(str(participant));
			}

			@Override
			public void ownershipRevoked(EntityFullJid participant) {
				listener.ownershipRevoked(str(participant));
			}

			@Override
			public void adminGranted(EntityFullJid participant) {
				listener.adminGranted(str(participant));
			}

			@Override
			public void adminRevoked(EntityFullJid participant) {
				listener.adminRevoked(str(participant));
			}
		});
	}

	public void addUserStatusListener(final q listener) {
		muc.addUserStatusListener(new UserStatusListener() {
			@Override
			public void kicked(Jid actor, String reason) {
				listener.a(str(actor), reason);
			}

			@Override
			public void banned(Jid actor, String reason) {
				listener.b(str(actor), reason);
			}

			@Override
			public void voiceGranted() {
				listener.a();
			}

			@Override
			public void voiceRevoked() {
				listener.b();
			}

			@Override
			public void membershipGranted() {
				listener.c();
			}

			@Override
			public void membershipRevoked() {
				listener.d();
			}

			@Override
			public void moderatorGranted() {
				listener.e();
			}

			@Override
			public void moderatorRevoked() {
				listener.f();
			}

			@Override
			public void ownershipGranted() {
				listener.g();
			}

			@Override
			public void ownershipRevoked() {
				listener.h();
			}

			@Override
			public void adminGranted() {
				listener.i();
			}

			@Override
			public void adminRevoked() {
				listener.j();
			}
		});
	}

	private static String str(Object value) {
		return value == null ? null : value.toString();
	}
}
