/*
 * Turns chat messages into SessionHistory rows in the local database and keeps one Session summary
 * row per conversation. It handles both the backlog read in syncOfflineMessages and live messages
 * caught by the listener that registerChatListener installs. Each sender is classified as a
 * service account or an ordinary contact, then passed to buildSessionHistory and saveHistory.
 * saveHistory drops repeats by bak_one and calls updateSession, which recounts unread rows and
 * writes the session. For received messages it also notifies the registered callbacks or posts a
 * notification, and broadcasts a count refresh. The two callback fields are shared state, read
 * while messages are built and saved.
 */
package com.iss.yimi.activity.msg.contact;

import android.content.Context;
import android.content.Intent;

import com.iss.yimi.activity.msg.model.ImYimiUser;
import com.iss.yimi.db.model.Session;
import com.iss.yimi.db.model.SessionHistory;
import com.iss.yimi.model.User;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.ImUserStore;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.NotificationHelper2;
import com.iss.yimi.util.ServiceAccountPrefs;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.b_2;

import org.a.a.aj;
import org.a.a.ak;
import org.a.a.d.e;
import org.a.a.g_2;
import org.a.a.h_2;
import org.a.a.i;
import org.a.a.n;
import org.a.b.t;

public class ChatSessionManager {
	private static final String LOG_TAG = ChatSessionManager.class.getSimpleName();
	/**
	 * Single shared instance, created lazily by the synchronized getInstance; the private
	 * constructor forces callers to go through it.
	 */
	private static ChatSessionManager instance = null;

	/**
	 * isChatOpen is asked with a message's group name to decide whether a received message is
	 * stored as read, and callBack receives each newly saved received SessionHistory; while one is
	 * set, no system notification is posted.
	 */
	public interface ChatCallBack{
		boolean isChatOpen(String userName);
		void callBack(Object obj);
	}

	/**
	 * Receives each newly saved received SessionHistory, after its session row has been written.
	 */
	public interface SessionCallBack{
		void callBack(Object obj);
	}

	private ChatCallBack chatCallBack = null;
	private SessionCallBack sessionCallBack = null;

	public static synchronized ChatSessionManager getInstance(){
		if(instance == null){
			instance = new ChatSessionManager();
		}
		return instance;
	}


	private ChatSessionManager(){}

	/**
	 * Created on the first registerChatListener call and reused afterwards, so later calls add
	 * this same listener object again.
	 */
	private i chatListener = null;

	/**
	 * 取出服务器上的离线消息并保存，处理期间暂停在线状态
	 * @param context
	 * @param conn
	 */
	public void syncOfflineMessages(Context context,aj conn){
		
		// Presence goes off before the backlog is read and is turned back on in the finally block,
		// whether or not reading fails.
		XmppConnectionManager.getInstance().setPresence(context, false);
		t offline = new t(conn);
		e message = null;
		try {
			LogUtils.e(LOG_TAG, "conn is Null "+(conn==null));
			LogUtils.e(LOG_TAG, "offline is Null "+(offline==null));
			
			int counts = offline.b();
			
			LogUtils.e(LOG_TAG, "离线消息数量 : "+counts);
			
			if(offline!=null){
				Iterator<e> iter =offline.d();
				while (iter.hasNext()) {
					message = iter.next();
					LogUtils.e(LOG_TAG, message.n()+" "+message.e());
					SessionHistory historyObj;
					// 1 marks an ordinary contact; 3, 4 and 5 mark the service accounts tested
					// below, whose configured nickname replaces the contact lookup.
					int isGroup = 1;
					String opposite_name = "";
					if(ServiceAccountPrefs.getInstance().isWorkAccount(message.n())){
						isGroup = 5;
						opposite_name =  ServiceAccountPrefs.getInstance().getWorkNick(context);
					}else if(ServiceAccountPrefs.getInstance().isHuodongAccount(message.n())){
						isGroup = 4;
						opposite_name =  ServiceAccountPrefs.getInstance().getHuodongNick(context);
					}else if(ServiceAccountPrefs.getInstance().isKefuAccount(message.n())){
						isGroup = 3;
						opposite_name =  ServiceAccountPrefs.getInstance().getKefuNick(context);
					}else{
						opposite_name = ContactManager.getInstance().resolveDisplayName(context,message.n());
					}
					LogUtils.e("XmppMessageManager","msg:"+message.toString());
					// sendType 1 marks the message as received, so buildSessionHistory writes any
					// voice or image payload to a file and picks read or unread state.
					historyObj = buildSessionHistory(context, opposite_name,opposite_name, message.n(), message, 1, isGroup);
					// Messages with an empty body are not stored.
					if(!StringUtils.isEmptyString(historyObj.getMessage())){
						saveHistory(context, historyObj);
					}
				}
			}
		} catch (ak e1) {
			// An exception here ends the loop, so messages after it in the iterator are not stored
			// in this pass.
			e1.printStackTrace();
		} finally{
			if(offline!=null){
				try {
					// Runs in every case before presence is restored, even when iteration failed.
					offline.e();
				} catch (ak e1) {
					e1.printStackTrace();
				}
			}
			XmppConnectionManager.getInstance().setPresence(context, true);
		}
		
		
		
	}
	
	
	/**
	 * 当前不注册任何packetListener
	 * 
	 * @param conn
	 */
	public void setPacketListener(aj conn){
	}

	/**
	 * 设置IChatCallBack 监听
	 * @param chatCallBack
	 */
	public void setIChatCallBack(ChatCallBack chatCallBack){
		this.chatCallBack = chatCallBack;
	}

	/**
	 * 设置 ISessionCallBack 监听
	 * @param sessionCallBackHandler
	 */
	public void setISessionCallBack(SessionCallBack sessionCallBackHandler){
		this.sessionCallBack = sessionCallBackHandler;
	}

	/**
	 * 删除回调接口 IChatCallBack
	 */
	public void clearChatCallBack(){
		this.chatCallBack = null;
	}

	/**
	 * 删除回调接口 ISessionCallBack
	 */
	public void clearSessionCallBack(){
		this.sessionCallBack = null;
	}



	/**
	 * 注册chatListener,用于监听收到的消息并保存
	 * 
	 * @param context
	 * @param conn
	 */
	public void registerChatListener(final Context context,aj conn){
		h_2 cm = conn.r();
		if(chatListener == null){
			// Each new chat gets its own message listener that classifies and stores messages the
			// same way as syncOfflineMessages, checking kefu, then huodong, then work accounts.
			chatListener = new i() {
				@Override
				public void a(g_2 chat, boolean createdLocally) {
					chat.addMessageListener(new n() {
						@Override
						public void a(g_2 chat, e message) {
							SessionHistory historyObj;
							int isGroup = 1;
							LogUtils.e("setChatListener", message.n()+" > "+message.e());
							String opposite_name = "";
							if(ServiceAccountPrefs.getInstance().isKefuAccount(message.n())){
								isGroup = 3;
								opposite_name =  ServiceAccountPrefs.getInstance().getKefuNick(context);
							}else if(ServiceAccountPrefs.getInstance().isHuodongAccount(message.n())){
								isGroup = 4;
								opposite_name =  ServiceAccountPrefs.getInstance().getHuodongNick(context);
							}else if(ServiceAccountPrefs.getInstance().isWorkAccount(message.n())){
								isGroup = 5;
								opposite_name =  ServiceAccountPrefs.getInstance().getWorkNick(context);
							}else{
								opposite_name = ContactManager.getInstance().resolveDisplayName(context,message.n());
							}
							historyObj = buildSessionHistory(context, opposite_name,opposite_name, message.n(), message, 1, isGroup);
							if(!StringUtils.isEmptyString(historyObj.getMessage())){
								saveHistory(context, historyObj);
							}
						}
					});
				}
			};
		}
		cm.addChatListener(chatListener);
	}
	
	
	/**
	 * Builds the history row for one message without saving it. group_name loses everything from
	 * the first "/" on, and an empty opposite_name falls back to the part before "@", so
	 * "bob@host/res" gives group "bob@host" and name "bob". An empty note name copies the name.
	 * bak_one is filled from message.l() and serves as the duplicate key in saveHistory.
	 */
	public SessionHistory buildSessionHistory(Context context,String opposite_name,String opposite_note_name,String group_name,e message,int sendType,int isGroup){
		if(group_name.contains("/")){
			group_name = group_name.split("/")[0];
		}
		if(StringUtils.isEmptyString(opposite_name)){
			opposite_name = group_name.split("@")[0];
		}
		if(StringUtils.isEmptyString(opposite_note_name)){
			opposite_note_name = opposite_name;
		}
		User user = UserManager.getInstance().loadUser(context);
		SessionHistory historyObj = new SessionHistory();
		ImYimiUser imUser = ImUserStore.getInstance().getUser(context,ContactManager.getInstance().stripDomain(group_name));
		historyObj.setUser_name(user.getAccount());
		historyObj.setNick_name(user.getUser_name());
		historyObj.setOpposite_name(opposite_name);
		historyObj.setOpposite_note_name(opposite_note_name);
		historyObj.setGroup_name(group_name);
		historyObj.setTimestamp(System.currentTimeMillis());
		historyObj.setMessage(message.e());
		historyObj.setIs_group(isGroup);
		historyObj.setBak_one(message.l());
		// msg_type codes: 2 for "audio/arm", 1 for "image/jpeg", 4 for "text/action" (its "value"
		// parsed into an activity), 0 for anything else.
		if("audio/arm".equals(message.f("type"))){
			historyObj.setMsg_type(2);
		}else if("image/jpeg".equals(message.f("type"))){
			historyObj.setMsg_type(1);
		}else if("text/action".equals(message.f("type"))){
			historyObj.setMsg_type(4);
			if(message.f("value")!=null){
				String activityData =  message.f("value").toString();
				historyObj.setActivity(EmojiManager.getInstance().parseActivity(activityData));
			}
		}else{
			historyObj.setMsg_type(0);
		}
		// Emoticon data is parsed regardless of msg_type, so a plain text row can carry it too.
		if(message.f("emoticon")!=null){
			String emoticonData = message.f("emoticon").toString();
			historyObj.setEmote(EmojiManager.getInstance().parseEmote(emoticonData));
		}
		// Service-account rows take the configured avatar for their type; other rows take the
		// cached IM user's avatar, and get no head when none is cached.
		switch (isGroup) {
		case 3:
			historyObj.setHead(ServiceAccountPrefs.getInstance().getKefuAvatar(context));
			break;
		case 4:
			historyObj.setHead(ServiceAccountPrefs.getInstance().getHuodongAvatar(context));
			break;
		case 5:
			historyObj.setHead(ServiceAccountPrefs.getInstance().getWorkAvatar(context));
			break;
		default:
			if(imUser!=null){
				historyObj.setHead(imUser.getAvatar());
			}
			break;
		}
		// sendType 0 is a message this side sent: its path comes from the "file_path" value and it
		// is always marked read.
		if(sendType == 0){
			Object path = message.f("file_path");
			if(path != null){
				historyObj.setPath(path.toString());
			}
			historyObj.setMessage_state(1);
		}else{
			// For a received voice or image, a new ".yimi" file name under the voice or image
			// folder is generated and the "value" text written there; other types keep an empty
			// path and write nothing.
			String msgPath = "";
			if("audio/arm".equals(message.f("type"))){
				msgPath = FileUtils.getInstance().getExternalDirPath("/YIMI/im/voice/") + FileUtils.getInstance().generateMediaFileName(".yimi");
			}else if("image/jpeg".equals(message.f("type"))){
				msgPath = FileUtils.getInstance().getExternalDirPath("/YIMI/im/img/")+ FileUtils.getInstance().generateMediaFileName(".yimi");
			}
			historyObj.setPath(msgPath);
			Object valueObj = message.f("value");
			if(valueObj !=null && !StringUtils.isEmptyString(msgPath)){
				FileUtils.getInstance().writeStringToFile(msgPath, valueObj.toString());
			}
			//如果已经是在chat界面了，则消息自动设置成已读。否则，设置成未读
			if(chatCallBack!=null && chatCallBack.isChatOpen(historyObj.getGroup_name())){
				historyObj.setMessage_state(1);
			}else{
				historyObj.setMessage_state(0);
			}
		}
		historyObj.setSend_type(sendType);
		return historyObj;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so a value fits inside the quoted literals of the where
		// strings below, e.g. O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 保存聊天记录
	 * @param historyObj
	 */
	public synchronized void saveHistory(Context context,SessionHistory historyObj){
		// Synchronized so two deliveries of the same message cannot both pass the duplicate check
		// before either is saved.
		if(historyObj==null){
			return;
		}
		b_2 database =  DbManager.getInstance().getDatabase(context);
		List<SessionHistory> messages = database.c(SessionHistory.class, "bak_one='"+escapeSql(historyObj.getBak_one())+"'");
		// A row is saved when no stored row shares its bak_one or the first match has a different
		// send_type, so a sent and a received copy with the same id can both exist; otherwise the
		// method returns and the session is left untouched.
		if(messages==null||messages.size()==0||messages.get(0).getSend_type()!=historyObj.getSend_type()){//避免同一条消息重复放入
			database.save(historyObj);
		}else{
			return;
		}
		// Only reached after a save, so the session summary and callbacks follow each new row
		// once.
		updateSession(context, historyObj);
	}

	/**
	 * 将最新的记录更新至回话列表
	 * @param context
	 * @param historyObj
	 */
	public void updateSession(Context context,SessionHistory historyObj){
		// Copies the display fields of the newest message into a Session and upserts it;
		// is_public_account is always 0.
		Session session = new Session();
		session.setGroup_name(historyObj.getGroup_name());
		session.setHead(historyObj.getHead());
		session.setIs_group(historyObj.getIs_group());
		session.setIs_public_account(0);
		session.setMessage(historyObj.getMessage());
		session.setMessage_state(historyObj.getMessage_state());
		session.setMsg_type(historyObj.getMsg_type());
		session.setNick_name(historyObj.getNick_name());
		session.setOpposite_name(historyObj.getOpposite_name());
		session.setOpposite_note_name(historyObj.getOpposite_note_name());
		session.setTimestamp(historyObj.getTimestamp());
		session.setUser_name(historyObj.getUser_name());
		b_2 database =  DbManager.getInstance().getDatabase(context);
		List<Session> sessionList;
		StringBuffer whereClause = new StringBuffer();
		// The quote opened after user_name is closed by the "'" each branch starts with. Types 3,
		// 4 and 5 share one session per user and type, keyed by is_group; others are keyed by
		// group_name, e.g. "user_name='alice' and group_name='bob@host'".
		whereClause.append("user_name='").append(escapeSql(session.getUser_name()));
		if(session.getIs_group()==4){
			whereClause.append("' and is_group=").append(session.getIs_group());
		}
		else if(session.getIs_group()==5){
			whereClause.append("' and is_group=").append(session.getIs_group());
			// Types 5 and 3 also pass the user and group to saveLastKefuMessage; type 4 does not.
			ServiceAccountPrefs.getInstance().saveLastKefuMessage(context, session.getUser_name(), session.getGroup_name());
		}
		else if(session.getIs_group()==3){
			whereClause.append("' and is_group=").append(session.getIs_group());
			ServiceAccountPrefs.getInstance().saveLastKefuMessage(context, session.getUser_name(), session.getGroup_name());
		}
		else{
			whereClause.append("' and group_name='").append(escapeSql(session.getGroup_name())).append("'");
		}
		// Unread count is the number of history rows for this conversation still at message_state
		// 0, counted after the new row has been saved.
		List<SessionHistory> messages = database.c(SessionHistory.class, whereClause.toString()+" and message_state=0");
		if(messages!=null && messages.size()>0){
			session.setUnread_num(messages.size());
		}else{
			session.setUnread_num(0);
		}
		sessionList = database.c(Session.class, whereClause.toString());
			// An existing session row matching the same clause is overwritten; otherwise a new one
			// is inserted.
			if(sessionList!=null && sessionList.size()>0){//已存在此会话，则直接更新
				database.a(session, whereClause.toString());
			}else{
				database.save(session);
			}
		// Only received messages (send_type 1) reach listeners: the session callback, then the
		// chat callback if set, else a system notification; the broadcast lets the main screen
		// refresh its counts.
		if(historyObj.getSend_type()==1){
			if(sessionCallBack!=null){
				sessionCallBack.callBack(historyObj);
			}
			if(chatCallBack!=null){
				chatCallBack.callBack(historyObj);
			}else{
				NotificationHelper2.getInstance().notifyHistory(context, historyObj);
			}
			Intent intent = new Intent();
			intent.setAction("com.iss.yimi.MainActivity.NumNotification.Message");
			context.sendBroadcast(intent);
		}
		
	}
	
	/**
	 * 
	 * @param context
	 * @param group_name
	 * @param is_group   4为官方活动聊天记录，3为客服聊天记录，5为招聘会小助手的消息列表
	 */
	public void markSessionRead(Context context,String user_name,int is_group,String group_name){
		// Uses the same per-conversation clause as updateSession, service types by is_group and
		// others by group_name, to set every matching history row read and zero that session's
		// unread_num, then broadcasts the count refresh.
		StringBuffer whereClause = new StringBuffer();
		whereClause.append("user_name = '").append(escapeSql(user_name));
		if(is_group==4){
			whereClause.append("' and is_group=").append(4);
		}else if(is_group==3){
			whereClause.append("' and is_group=").append(3);
		}else if(is_group==5){
			whereClause.append("' and is_group=").append(5);
		}else{
			whereClause.append("' and group_name='").append(escapeSql(group_name)).append("'");
		}
		String where = whereClause.toString();
		b_2 database =  DbManager.getInstance().getDatabase(context);
		//将聊天记录设置为已读
		database.checkTableExist(SessionHistory.class);
		database.a("update session_history set message_state=? where " + where, new Object[]{1});
		
		//清零最近会话列表中的 未读消息 的 条数
		database.checkTableExist(Session.class);
		database.a("update session set unread_num=? where " + where, new Object[]{0});
		
		Intent intent = new Intent();
		intent.setAction("com.iss.yimi.MainActivity.NumNotification.Message");
		context.sendBroadcast(intent);
	}
	
	/**
	 * 如果groupName为null,则清除与所有人的聊天记录,不为null则只清除与对应groupName的聊天记录
	 * @param context
	 * @param groupName
	 */
	public void clearHistory(Context context,String groupName){
		User user = UserManager.getInstance().loadUser(context);
		b_2 database =  DbManager.getInstance().getDatabase(context);
		StringBuffer whereSql = new StringBuffer("");
		// The clause always limits to the logged-in account; a non-null groupName narrows it to
		// one conversation, and the same clause is applied to both tables.
		whereSql.append("user_name='").append(escapeSql(user.getAccount())).append("'");
		if(groupName!=null){
			whereSql.append(" and group_name='").append(escapeSql(groupName)).append("'");
		}
		database.a(SessionHistory.class, whereSql.toString());
		database.a(Session.class, whereSql.toString());
		Intent intent = new Intent();
		intent.setAction("com.iss.yimi.MainActivity.NumNotification.Message");
		context.sendBroadcast(intent);
	}
}
