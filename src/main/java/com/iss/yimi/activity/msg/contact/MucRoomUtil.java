/*
 * Creates a persistent chat room on the conference subdomain of the connection's domain and hooks
 * listeners onto it. createRoom builds the room address, calls create with the nickname, and fills
 * the form from f() with default answers taken from the form returned by d(). It then overrides
 * the room options, sends that form, joins, posts a message and hands the room to attachListeners.
 * getOccupants passes straight through to the room object. Exceptions are printed and swallowed,
 * so callers get no failure signal.
 */
package com.iss.yimi.activity.msg.contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.a.a.aj;
import org.a.a.ak;
import org.a.a.d.e;
import org.a.a.d.f;
import org.a.a.s;
import org.a.b.f_2;
import org.a.b.g_2;
import org.a.b.h.i;
import org.a.b.h.j;
import org.a.b.h.m;
import org.a.b.h.q;

public class MucRoomUtil {

	/**
	 * 创建聊天室
	 * 
	 * @param connection 连接
	 * @param roomName 房间名称
	 * @param nickname 创建时使用的昵称
	 * @param userName 房间所有者的用户名
	 */
	public static void createRoom(aj connection, String roomName,
			String nickname, String userName) {
		String domain = connection.m();
		j muc = new j( connection, roomName + "@conference."+domain );
		try {
			muc.create( nickname );
			f_2 form = muc.d();
			f_2 submitForm = form.f();
			Iterator<g_2> iter = form.a();
			g_2 field;
			while ( iter.hasNext() ) {
				field = iter.next();
				// A field is skipped when e() equals "hidden" or g() is null; every other field
				// has its g() value passed to setDefaultAnswer on the submit form.
				if ( !"hidden".equals( field.e() ) ) {
					if(null!=field.g())
						submitForm.setDefaultAnswer(field.g());
				}
			}
			// The option values below are set after the default answers, so they take precedence
			// over whatever the loop copied for the same variables.
			List<String> owners = new ArrayList<String>();
			owners.add( userName + "\\40"+domain );
			owners.add( "service004\\40"+domain);
			submitForm.a( "muc#roomconfig_roomowners", owners );
			submitForm.a("muc#roomconfig_persistentroom",true);//设置成持久聊天室
			submitForm.a("muc#roomconfig_membersonly", true);//设置只有注册用户可以进入
			submitForm.a("muc#roomconfig_allowinvites", true);//允许占有者邀请其他人
			submitForm.a("muc#roomconfig_enablelogging",true );
			submitForm.a("x-muc#roomconfig_reservednick", true);//仅允许注册的昵称登录
			submitForm.a("x-muc#roomconfig_canchangenick", false);//允许使用者修改昵称
			submitForm.a("x-muc#roomconfig_registration",false );//允许用户注册房间
			// The form is sent before the join and message calls, so those run against the room
			// with the options above applied.
			muc.sendConfigurationForm( submitForm );
			muc.join( userName + "\\40"+domain);
			muc.join( "service004\\40"+domain);
			muc.join( "service004@"+domain);
			muc.sendMessage( ">>>>>>>>>>>>>>>>" );
			MucRoomUtil.attachListeners( muc, userName, roomName +"@conference."+domain);

		} catch ( ak e ) {
			// Only ak is caught and it is just printed; the method returns normally, so callers
			// cannot tell a failed creation from a successful one.
			e.printStackTrace();
		}
	}

	/**
	 * 监听该回话
	 * 
	 * @param muc
	 * @param user_name
	 *            用户名
	 * @param roomName
	 *            房间地址
	 */
	public static synchronized void attachListeners(j muc, final String user_name,final String roomName) {
		// Four listeners are added to the room in turn; an exception from any of them is printed,
		// and the ones added before it stay registered. The method is synchronized on the class,
		// so concurrent calls run one at a time.
		try {
			muc.addMessageListener( new s() {
				@Override
				public void processPacket( f message ) {
					// The cast assumes every packet delivered to this listener is an e; any other
					// type would throw ClassCastException inside the callback.
					e m = (e) message;
				}

			} );
			muc.addInvitationRejectionListener( new i() {
				@Override
				public void a(String strInviter, String strReasons) {
				}
			} );

			muc.addParticipantStatusListener( new m() {
				@Override
				public void voiceRevoked(
						String participant) {

				}

				@Override
				public void voiceGranted(
						String participant) {

				}

				@Override
				public void ownershipRevoked(
						String participant) {
				}

				@Override
				public void ownershipGranted(
						String participant) {
				}

				@Override
				public void a(
						String participant, String reason) {
				}

				@Override
				public void moderatorRevoked(
						String participant) {
				}

				@Override
				public void moderatorGranted(
						String participant) {
				}

				@Override
				public void membershipRevoked(
						String participant) {
				}

				@Override
				public void membershipGranted(
						String participant) {
				}

				@Override
				public void left(String participant) {

				}

				@Override
				public void a(
						String roomName, String participant, String by) {

				}

				@Override
				public void joined(
						String participant) {
				}

				@Override
				public void b(
						String roomName, String participant, String by) {
				}

				@Override
				public void adminRevoked(
						String participant) {
				}

				@Override
				public void adminGranted(
						String participant) {

				}
			} );

			muc.addUserStatusListener( new q() {

				@Override
				public void a() {
				}

				@Override
				public void b() {
				}

				@Override
				public void c() {
				}

				@Override
				public void d() {
				}

				@Override
				public void e() {
				}

				@Override
				public void f() {

				}

				@Override
				public void g() {

				}

				@Override
				public void h() {

				}

				@Override
				public void a(String participant,
						String newNickname) {

				}

				@Override
				public void b(String participant,
						String newNickname) {
				}

				@Override
				public void i() {
				}

				@Override
				public void j() {
				}
			} );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取聊天室的房间成员
	 * @param muc
	 * @return
	 */
	public static Iterator<String> getOccupants(j muc){
		// Returns j() from the room object as is; nothing is copied or filtered here.
		return muc.j();
	}
}
