/*
 * Keeps one shared connection object plus a state code, a pending login callback and one
 * connection listener in a lazily created singleton. init builds the configuration and a fresh
 * connection. reLoginIm lets only one login task run at a time: it initializes if needed, calls
 * a() and a(user, password, "app") as g() and f() require, attaches the listener, syncs contacts
 * and offline messages, reports f() to the merged callbacks, then records the login time and
 * starts XmppMessageService, or on failure stops the service, closes and re-initializes. The
 * connection listener and checkLoginStatus feed disconnects back into loginIm, depending on what
 * the server answers.
 */
package com.iss.yimi.activity.msg.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.User;
import com.iss.yimi.activity.msg.notice.LoginStateOperate;
import com.iss.yimi.activity.msg.notice.NoticeSendOperate;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.service.XmppMessageService;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.TaskExecutor;
import com.iss.yimi.util.UserManager;
import com.pelvano.android.core.b.PrefsStore;

import org.a.a.ag;
import org.a.a.ah;
import org.a.a.aj;
import org.a.a.ak;
import org.a.a.d.h;
import org.a.a.e.e;
import org.a.a.j;
import org.a.a.k;
import org.a.a.m;
import org.a.b.j_2;
import org.a.b.k.n;
import org.a.b.k.o;
import org.a.b.k.s;
import org.a.b.k.t;
import org.a.b.k.u;
import org.a.b.w;
import org.json.JSONObject;

public class XmppConnectionManager {
	private static final String TAG = XmppConnectionManager.class
			.getSimpleName();
	private static XmppConnectionManager instance = null;

	/**
	 * State codes: IDLE is only the starting value, init sets INITING and INITED, reLoginIm sets
	 * RELOGIN, and the end of each login attempt sets LOGGED_IN or LOGIN_FAILED.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_INITING = 2;
	private static final int STATE_INITED = 3;
	private static final int STATE_RELOGIN = 4;
	private static final int STATE_LOGGED_IN = 5;
	private static final int STATE_LOGIN_FAILED = 6;

	/**
	 * Written both inside synchronized code and from the executor task in reLoginIm, which writes
	 * it without holding the lock.
	 */
	private int connectionState = STATE_IDLE;

	/**
	 * Holds the callbacks chained by reLoginIm; the finally block there resets it to null after
	 * every attempt.
	 */
	private LoginCallback loginCallback = null;// im登录回调

	private aj connection = null;

	private k connectionConfig = null;

	/**
	 * Created once by setConnectionLinstener and reused for every later connection object.
	 */
	m connectionListener = null;

	public aj getConnection(Context context) {
		return this.connection;
	}

	public aj getConnectionAsync(final Context context,
			final InitCallback initCallback) {

		// When no connection exists yet, init is queued and null is returned at once; initCallback
		// then runs on the executor thread, and only if init left a non-null connection.
		if (connection == null) {
			TaskExecutor.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					init(context);
					if (connection != null && initCallback != null) {
						initCallback.onInitSuccess(connection);
					}
				}
			});
			return null;
		} else {
			return this.connection;
		}
	}

	private XmppConnectionManager() {
	}

	public synchronized static XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public synchronized void init(Context context) {

		// Because init is synchronized, a second call normally waits rather than seeing INITING
		// here.
		if ( connectionState == STATE_INITING) {
			return;
		} else if (connectionState != STATE_RELOGIN) {// a relogin under way keeps its state
			connectionState = STATE_INITING;
		}

		try {
			ag.a( context );
			ah.setDefaultPingInterval( 180 );
			// The configuration is rebuilt whenever the connection is null, which is the case
			// after closeConnection.
			if (connection == null || connectionConfig == null) {
				LogUtils.error(TAG, "init XMPPContection");
				connectionConfig = new k("im.chat.example", 5678);
				connectionConfig.setSASLAuthenticationEnabled(true);
				connectionConfig.setReconnectionAllowed(true);// 断线重连
				connectionConfig.setRosterLoadedAtLogin(true);// 获取好友状态
				connectionConfig.setSendPresence(false);// 登录时不发送在线状态
				connectionConfig.setCompressionEnabled(false);// 禁用压缩
				connectionConfig.setSecurityMode(k.a_2.required);
				connectionConfig.setDebuggerEnabled( aj.f);
			}
			// These two calls set defaults globally rather than on this connection, and run on
			// every init.
			org.a.a.z.setDefaultSubscriptionMode( org.a.a.z.d.manual);
			registerProviders(e.a());

			// A new aj is created on every call that reaches here and replaces the field; the
			// state moves to INITED only when no relogin owns it.
			connection = new aj(connectionConfig);
			if (connectionState != STATE_RELOGIN)
				connectionState = STATE_INITED;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when the connection exists and both g() and f() are true; a null
	 * connection or either flag false means true.
	 */
	public boolean isNeedReconnection() {

		StringBuffer s = new StringBuffer();
		s.append("isNeedReconnection > ").append(connection != null);
		if (connection != null) {
			s.append("  ").append(connection.g());
			s.append("  ").append(connection.f());
		}

		return !(connection != null && connection.g()
				&& connection.f());
	}

	/**
	 * 设置当前用户的状态
	 * 
	 * @param active
	 *            在线状态 true:在线 false:离线
	 */

	public void setPresence(Context context, boolean active) {
		// Starts as unavailable and is replaced with available when active; if isNeedReconnection
		// is true, nothing is sent and the call returns quietly.
		h.b_2 type = h.b_2.unavailable;
		h presence = new h(type);
		if (active) {
			type = h.b_2.available;
			presence = new h(type);
		}

		if (!isNeedReconnection()) {
			connection.sendPacket(presence);
		}
	}

	/**
	 * 登录
	 */
	public void loginIm(Context context, final String userName,
			final String password, final LoginCallback callback) {
		try {
			LogUtils.debug(TAG, "loginIm userName?" + userName);

			// Uses the application context, and on success reports f() read again at callback time
			// rather than the flag it was given; anything thrown synchronously here turns into
			// callback(false).
			reLoginIm(context.getApplicationContext(), userName, password,
					new LoginCallback() {

						@Override
						public void callback(boolean isSuccess) {
							if (!isSuccess) {
								if (callback != null) {
									callback.callback(isSuccess);
								}
							} else {
								if (callback != null) {
									callback.callback(connection.f());
								}
							}
						}
					});

		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.callback(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.callback(false);
			}
		}
	}

	/**
	 * 重登录
	 */
	public void reLoginIm(final Context context, final String userName,
			final String password,final LoginCallback callback) {
		LogUtils.debug(TAG, "reLoginIm");
		// Callbacks are chained under the lock: if A is pending and B arrives, the new callback
		// calls A then B. If a relogin is already running, the caller's callback joins that
		// attempt and no second task starts.
		synchronized (this) {
			if(callback!=null){
				final LoginCallback previous=this.loginCallback;
				this.loginCallback=previous==null?callback:new LoginCallback(){
					@Override
					public void callback(boolean isSuccess){
						previous.callback(isSuccess);
						callback.callback(isSuccess);
					}
				};
			}
			if (connectionState == STATE_RELOGIN) {
				return;
			} else {
				connectionState = STATE_RELOGIN;
			}
		}
		TaskExecutor.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				// init keeps the RELOGIN state here, so this task stays the one that sets the
				// final state.
				if (connection == null) {
					init(context.getApplicationContext());
				}
				if (connectionListener != null && connection != null) {
					connection.removeConnectionListener(connectionListener);
				}
				try {
					// a() runs only when g() is false and the login call only when f() is false,
					// so a connection that already reports both skips straight to listener and
					// contact setup.
					if (!connection.g()) {
						connection.a();
					}
					if (!connection.f()) {
						connection.a(userName, password, "app");
					}
					// The listener removed above is added back here, so it is attached exactly
					// once to this connection.
					setConnectionLinstener(context);

					ContactManager.getInstance().syncRoster(context.getApplicationContext(),
							(j) connection);
					ContactManager.getInstance().registerRosterListener(context.getApplicationContext(),connection);
					if (connection.f()) {
						// Offline messages are synced on a separate executor task; only
						// NullPointerException and IllegalStateException are caught there, and the
						// login flow does not wait for it.
						TaskExecutor.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								try {
									ChatSessionManager.getInstance()
											.syncOfflineMessages(context,
													connection);
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
						});
					}

					// Callbacks receive f() before the state, saved time and service are updated.
					if (loginCallback != null) {
						loginCallback.callback(connection.f());
					}

					if (connection.f()) {
						PrefsStore.getInstance(context).putLong(
								"last_login_time",
								System.currentTimeMillis());
						connectionState = STATE_LOGGED_IN;
						Intent intent = new Intent();
						intent.setClass(context.getApplicationContext(),
								XmppMessageService.class);
						context.startService(intent);
					} else {
						connectionState = STATE_LOGIN_FAILED;
					}
				} catch (ak e) {
					e.printStackTrace();
					connectionState = STATE_LOGIN_FAILED;
					if (loginCallback != null) {
						loginCallback.callback(false);
					}

					Intent intent = new Intent();
					intent.setClass(context.getApplicationContext(),
							XmppMessageService.class);
					context.stopService(intent);

					// 登录失败后，重置连接对象，重新登录
					closeConnection();
					init(context.getApplicationContext());

				} catch (Exception e) {
					e.printStackTrace();
					connectionState = STATE_LOGIN_FAILED;
					if (loginCallback != null) {
						loginCallback.callback(false);
					}

					Intent intent = new Intent();
					intent.setClass(context.getApplicationContext(),
							XmppMessageService.class);
					context.stopService(intent);

					// 登录失败后，重置连接对象，重新登录
					closeConnection();
					init(context.getApplicationContext());

				}finally {
					// Clearing the chain here lets the next reLoginIm start a fresh list of
					// callbacks.
					loginCallback = null;
				}
			}
		});
	}

	/**
	 * 登录
	 */
	public void loginIm(Context context, final String userName,
			final String password) {
		// Passing null adds nothing to the callback chain; if a relogin is already running, this
		// call just returns.
		reLoginIm(context, userName, password,null);
	}

	/**
	 * 移除连接监听
	 */
	public void removeListener() {
		// The connection must be non-null here, since there is no check.
		connection.removeConnectionListener(connectionListener);
	}

	/**
	 * 连接断开监听
	 */
	public void setConnectionLinstener(final Context context) {
		// The listener is built only once, so it keeps the context from the first call even when
		// later calls pass another one.
		if (connectionListener == null) {
			connectionListener = new m() {

				@Override
				public void b() {

					checkLoginStatus(context);
				}

				@Override
				public void a() {
				}

				@Override
				public void connectionClosedOnError(Exception e) {

					// A null message is treated as empty. "conflict" leads to a server status
					// check, "No response from the server" closes and logs in again with the
					// stored account, and "Connection timed out" or any other text does nothing.
					String message = e.getMessage() == null ? "" : e.getMessage();
					if (message.contains("conflict")) {// 被踢下线
						LogUtils.error("CheckStatus", "checkStatus > conflict");
						checkLoginStatus(context);
					} else if (message.contains(
							"No response from the server")) {
						closeConnection();

						User user = UserManager.getInstance().loadUser(
								context);
						if (user != null) {
							XmppConnectionManager.getInstance().loginIm(
									context, user.getAccount(),
									user.getPassword());
						}
					} else if (message
							.contains("Connection timed out")) {
					}
				}

				@Override
				public void reconnectingIn(int arg0) {
				}

				@Override
				public void reconnectionFailed(Exception arg0) {

				}
			};
		}

		// Each call adds the listener again; reLoginIm removes it first so it is not registered
		// twice.
		connection.addConnectionListener(connectionListener);

	}

	/**
	 * 断开连接
	 */
	public void closeConnection() {
		// The listener is detached before t() and the field is then nulled, so the next login or
		// getConnectionAsync call builds a new connection. Contacts are cleared even when no
		// connection existed.
		if (connection != null) {
			if (connectionListener != null) {
				connection.removeConnectionListener(connectionListener);
			}
			connection.t();
			connection = null;
		}
		ContactManager.getInstance().clearContacts();
	}

	/**
	 * 注册拓展包信息
	 * 
	 * @param pm
	 */
	private void registerProviders(e pm) {
		// Each call pairs an element name and namespace with a provider instance or class through
		// e's a or b. The two entries loaded by Class.forName are skipped if the class is missing:
		// the first logs an error and the second is ignored, and registration goes on.
		pm.a("query", "jabber:iq:private", new w.a_2());
		// Time
		try {
			pm.a("query", "jabber:iq:time", Class.forName("org.a.b.i.ac"));
		} catch (ClassNotFoundException e) {
			LogUtils.error(TAG,
					"Can't load class for org.jivesoftware.smackx.packet.Time");
		}

		// Roster Exchange
		pm.b("x", "jabber:x:roster", new org.a.b.k.r());
		// Message Events
		pm.b("x", "jabber:x:event", new n());
		// Chat State
		pm.b("active", "http://jabber.org/protocol/chatstates",
				new org.a.b.i.c.a_2());
		pm.b("composing", "http://jabber.org/protocol/chatstates",
				new org.a.b.i.c.a_2());
		pm.b("paused", "http://jabber.org/protocol/chatstates",
				new org.a.b.i.c.a_2());
		pm.b("inactive", "http://jabber.org/protocol/chatstates",
				new org.a.b.i.c.a_2());
		pm.b("gone", "http://jabber.org/protocol/chatstates",
				new org.a.b.i.c.a_2());
		// XHTML
		pm.b("html", "http://jabber.org/protocol/xhtml-im", new u());
		// Group Chat Invitations
		pm.b("x", "jabber:x:conference", new j_2.a_2());
		// Service Discovery # Items
		pm.a("query", "http://jabber.org/protocol/disco#items",
				new org.a.b.k.g());
		// Service Discovery # Info
		pm.a("query", "http://jabber.org/protocol/disco#info",
				new org.a.b.k.f());
		// Data Forms
		pm.b("x", "jabber:x:data", new org.a.b.k.c());
		// MUC User
		pm.b("x", "http://jabber.org/protocol/muc#user",
				new org.a.b.k.m());
		// MUC Admin
		pm.a("query", "http://jabber.org/protocol/muc#admin",
				new org.a.b.k.k());
		// MUC Owner
		pm.a("query", "http://jabber.org/protocol/muc#owner",
				new org.a.b.k.l());
		// Delayed Delivery
		pm.b("x", "jabber:x:delay", new org.a.b.k.e());
		// Version
		try {
			pm.a("query", "jabber:iq:version", Class
					.forName("org.a.b.i.ae"));
		} catch (ClassNotFoundException e) {
		}
		// VCard
		pm.a("vCard", "vcard-temp", new t());
		// Offline Message Requests
		pm.a("offline", "http://jabber.org/protocol/offline",
				new org.a.b.i.u.b_2());
		// Offline Message Indicator
		pm
				.b("offline", "http://jabber.org/protocol/offline",
						new org.a.b.i.t.a_2());
		// Last Activity
		pm.a("query", "jabber:iq:last", new org.a.b.i.l.a_2());
		// User Search
		pm.a("query", "jabber:iq:search",
				new org.a.b.n.b_2.a_2());
		// SharedGroupsInfo
		pm.a("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup",
				new org.a.b.i.aa.a_2());
		// JEP-33: Extended Stanza Addressing
		pm.b("addresses", "http://jabber.org/protocol/address",
				new o());

		pm.a("si", "http://jabber.org/protocol/si", new s());
		pm.a("query", "http://jabber.org/protocol/bytestreams",
				new org.a.b.b.b.b.a_2());
		pm.a("query", "jabber:iq:privacy", new org.a.a.e.d());

		pm.a("command", "http://jabber.org/protocol/commands",
				new org.a.b.k.a_2());
		pm.b("malformed-action", "http://jabber.org/protocol/commands",
				new org.a.b.k.a_2.e());
		pm.b("bad-locale", "http://jabber.org/protocol/commands",
				new org.a.b.k.a_2.b_2());
		pm.b("bad-payload", "http://jabber.org/protocol/commands",
				new org.a.b.k.a_2.c());
		pm.b("bad-sessionid", "http://jabber.org/protocol/commands",
				new org.a.b.k.a_2.d());
		pm.b("session-expired", "http://jabber.org/protocol/commands",
				new org.a.b.k.a_2.f());
	}

	/**
	 * The getter and setter work on the same field reLoginIm chains into; setting it replaces any
	 * pending chain.
	 */
	public LoginCallback getLoginImCallBack() {
		return loginCallback;
	}

	public void setLoginImCallBack(LoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}

	public interface LoginCallback {
		public void callback(boolean isSuccess);
	}

	public interface InitCallback {
		public void onInitSuccess(aj connection);
	}

	/**
	 * With no stored user the app logs out. Otherwise the server is asked for status only when
	 * isLoginSucceeded is true, and its "result" decides between re-login, automatic login, or
	 * logout with a broadcast and a login-state report.
	 */
	private void checkLoginStatus(final Context context) {

		User user = UserManager.getInstance().loadUser(context);
		if (user == null) {
			UserManager.getInstance().logout(context);
			return;
		}

		if (UserManager.getInstance().isLoginSucceeded(context)) {
			final NoticeSendOperate noticeSendOperate = new NoticeSendOperate();
			noticeSendOperate.sendRequest(context, new Bundle(),
					new OperateCallback() {

						@Override
						public void onFinished() {
							if (noticeSendOperate != null) {
								JSONObject json = noticeSendOperate.getJson();
								// A missing "result" counts as "ok", so a reply without that key
								// can still trigger the reconnect path when the connection is
								// down.
								String result = json.optString("result", "ok");
								if ("ok".equals(result)) {
									if (getInstance().isNeedReconnection()) {// 没有连接上服务器
										closeConnection();

										User user = UserManager.getInstance()
												.loadUser(context);
										if (user != null) {
											XmppConnectionManager.getInstance()
													.loginIm(context,
															user.getAccount(),
															user.getPassword());
										}
									}
								} else if ("ng1".equals(result)) {
									UserManager.getInstance().audoLogin(context);
								} else if ("ng2".equals(result)) {
									UserManager.getInstance().logout(context);
									Intent broadcast = new Intent();
									broadcast.setAction("com.iss.yimi.BROADCAST.LOGIN_OTHER");
									context.sendBroadcast(broadcast);

									LoginStateOperate login = new LoginStateOperate();
									Bundle bundle = new Bundle();
									bundle.putString("file", getClass()
											.getName() + ".java line:652");
									bundle.putString("error", "url:"
											+ ApiUrls.getUserStatusUrl()
											+ "  result:" + json);
									login.sendLoginState(context, bundle, null);
								}
							}
						}
					});
		}
	}
}
