/*
 * Replacement of the obfuscated XMPP client class org.a.b.h.m (the MUC participant status listener)
 * handing on to Smack 4.4.8 (written from the app's calls). Participants are room addresses
 * (room@service/nick). a(participant, actor, reason) = kicked, b(participant, actor, reason) =
 * banned, a(participant, newNickname) = nickname changed.
 */
package org.a.b.h;

public interface m {
	void joined(String participant);

	void left(String participant);

	void a(String participant, String actor, String reason);

	void b(String participant, String actor, String reason);

	void a(String participant, String newNickname);

	void voiceGranted(String participant);

	void voiceRevoked(String participant);

	void membershipGranted(String participant);

	void membershipRevoked(String participant);

	void moderatorGranted(String participant);

	void moderatorRevoked(String participant);

	void ownershipGranted(String participant);

	void ownershipRevoked(String participant);

	void adminGranted(String participant);

	void adminRevoked(String participant);
}
