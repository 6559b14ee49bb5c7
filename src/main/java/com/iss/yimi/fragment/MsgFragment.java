/*
 * Shows the message tab: the logged-in user's chat sessions read from the local database, a
 * loading banner while the chat (XMPP) link reconnects, and links to chats, service pages and
 * contacts. onActivityCreated takes the connection singleton, builds the views, then runs
 * initListeners, which loads the user before connectIm and loadSessions read it. Session loads run
 * on a worker thread and pass the list to the fragment's handler, where handlerMessage refills
 * sessionList in place for the adapter that shares it. A ChatSessionManager callback reloads
 * sessions on change, and releaseListeners removes it and closes the find-friend popup.
 */
package com.iss.yimi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.HuodongActivity;
import com.iss.yimi.activity.mine.MineContactsActivity;
import com.iss.yimi.activity.mine.adapter.SessionAdapter;
import com.iss.yimi.activity.msg.FindFriend;
import com.iss.yimi.activity.msg.ImChatActivity;
import com.iss.yimi.activity.msg.WorkNotificationActivity;
import com.iss.yimi.activity.msg.contact.ChatSessionManager;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.Session;
import com.iss.yimi.model.User;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LoginChecker;
import com.iss.yimi.util.NotificationHelper2;
import com.iss.yimi.util.ServiceAccountPrefs;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.XMPPException;

/**
 * 消息主页
 */
public class MsgFragment extends BaseFragment implements View.OnClickListener {
    public final String TAG = MsgFragment.class.getSimpleName();

    /**
	 * 查找联系人
	 */
	public FindFriend findFriend ;

	/**
	 * Codes posted to getHandler() and dispatched in handlerMessage; success and failure share one
	 * branch, which checks the connection state again instead of trusting which code arrived.
	 */
	public final int loginSuccessWhat = 11000;
	public final int loginFailWhat = 11001;
	public final int sessionListWhat = 10000;

	/**
	 * Set in onActivityCreated before initListeners, since connectIm dereferences it;
	 * onContextItemSelected fetches it again if it is still null.
	 */
	private XmppConnectionManager imLoginManager = null;
	/**
	 * Null when no user is stored; then connectIm returns at once and loadSessions posts nothing.
	 */
	private User currentUser = null;

	private ListView listView = null;
	/**
	 * The same instance is handed to SessionAdapter, so it is only changed in place (clear,
	 * addAll, remove) and never reassigned.
	 */
	private List<Session> sessionList = null;
	private SessionAdapter sessionAdapter = null;

	/**
	 * Kept so a menu that is still showing can be dismissed before a new one opens.
	 */
	private PopupMenu sessionMenuPopup = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.msg_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imLoginManager = XmppConnectionManager.getInstance();
		initView();
		initListeners();
	}

	private void initView() {
		findFriend = new FindFriend(getActivity());

		initListView(getView());

	}

	/**
	 * Changes the alpha of the whole activity window; 0.5 dims it while the find-friend popup
	 * shows and releaseListeners puts it back to 1.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initListeners() {
		super.initListeners();
		// Cancels the notification with id 0; per-session notifications are cancelled by id in
		// loadSessions.
		NotificationHelper2.getInstance().cancelNotification(getActivity(), 0);
		sendTabNotification();

		// Must run before connectIm and loadSessions, which both read currentUser.
		currentUser = UserManager.getInstance().loadUser(getActivity().getApplicationContext());

		connectIm();
		loadSessions();

		// Only one callback is held here; it reloads the whole list on every change and is removed
		// again in releaseListeners.
		ChatSessionManager.getInstance().setISessionCallBack(new ChatSessionManager.SessionCallBack() {
			@Override
			public void callBack(Object result) {
				loadSessions();
			}

		});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void releaseListeners() {
		super.releaseListeners();
		ChatSessionManager.getInstance().clearSessionCallBack();
		// Skips the popup and alpha reset when initView has not run yet.
		if (findFriend != null) {
			findFriend.dismissPopup();
            backgroundAlpha(1f);
		}
	}

	private void sendTabNotification() {
		// Broadcast only when no login info is stored, with extra tab set to 0.
		if (!UserManager.getInstance().hasLoginInfo(getActivity())) {
			Intent intent = new Intent();
			intent.setAction("com.iss.yimi.MainActivity.TabNotification");
			intent.putExtra("tab", 0);
			getActivity().sendBroadcast(intent);
		}
	}

	void connectIm() {
		// Without a user the banner is left in whatever state it had.
		if (currentUser == null) {
			return;
		}
		// 再次登录即时聊天
		if (imLoginManager.isNeedReconnection()) {
			showConnecting();
			LoginChecker.getInstance().checkLogin(getActivity(), new LoginChecker.LoginCallback() {

				@Override
				public void onSuccess() {
					imLoginManager.setLoginImCallBack(new XmppConnectionManager.LoginCallback() {
						@Override
						public void callback(boolean isSuccess) {
							getHandler().sendEmptyMessage(loginSuccessWhat);
						}
					});
					imLoginManager.loginIm(getActivity().getApplicationContext(), currentUser.getAccount(), currentUser.getPassword());
				}

				@Override
				public void onFailure() {
					getHandler().sendEmptyMessage(loginFailWhat);
				}
			});
		} else {
			// Already connected, so only the banner is hidden.
			hideLoading();
		}
	}

	void showConnecting() {
		showLoading(true, "正在连接，请稍等...");
	}

	void hideLoading() {
		showLoading(false, null);
	}

	/**
	 * The message text is set only when non-empty, so a null or empty message keeps the previous
	 * text. The NullPointerException catch turns the call into a no-op when getView() is null,
	 * such as after the view is gone.
	 */
	public void showLoading(boolean isShow, String message) {
		try {
			View view = getView().findViewById(R.id.loading_more);
			if (isShow) {
				view.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmptyString(message)) {
					TextView messageText = (TextView)getView().findViewById(R.id.include_loading_more_txt);
					messageText.setText(message);
				}
			} else {
				view.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {

		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case loginSuccessWhat:
			case loginFailWhat:
				try {
					hideLoading();
					// Still disconnected after either outcome: the dialog's reconnect button calls
					// connectIm again and the back button does nothing.
					if (XmppConnectionManager.getInstance().isNeedReconnection()) {
						//提示进行后台登录
						DialogUtils.showPromptWithTwoButtonsDismiss(getActivity(), 0, false, getString(R.string.prompt), getString(R.string.error_connection), getString(R.string.reconnection), getString(R.string.back),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										connectIm();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case sessionListWhat:
				// A message without a list leaves the current rows untouched.
				if (msg != null && msg.obj != null) {
					sessionList.clear();
					sessionList.addAll((List<Session>) msg.obj);
					try {
						if (sessionAdapter != null) {
							sessionAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@SuppressWarnings({"deprecation" })
	private void initListView(View parentView) {
		// 联系人
		parentView.findViewById(R.id.include_title_txt_left).setVisibility(
				View.VISIBLE);
		parentView.findViewById(R.id.include_title_txt_left)
				.setOnClickListener(this);
		// 查找好友
		parentView.findViewById(R.id.include_title_btn_right).setVisibility(
				View.VISIBLE);
		parentView.findViewById(R.id.include_title_btn_right)
				.setOnClickListener(this);

		listView = (ListView) parentView.findViewById(R.id.list);

		sessionList = new ArrayList<Session>();

		sessionAdapter = new SessionAdapter(getActivity(), sessionList);
		listView.setAdapter(sessionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row positions count header views; with one header, position 1 maps to adapter
				// item 0.
				Session session = (Session) sessionAdapter
						.getItem(arg2 - listView.getHeaderViewsCount());

				// Three cases by group_name: the huodong service account opens a page at the
				// activity URL and is marked read, the work account opens the work notice list and
				// is marked read, and any other session opens a chat with jid and chat_type.
				if (ServiceAccountPrefs.getInstance().isHuodongAccount(
						session.getGroup_name())) {
					Bundle bundle = new Bundle();
					bundle.putString("title", ServiceAccountPrefs.getInstance()
							.getHuodongNick(getActivity()));
					bundle.putString("url", ApiUrls.getActivityUrl());
					startActivityWithBundle(HuodongActivity.class, bundle);

					sendHuodongNotice();
				} else if (ServiceAccountPrefs.getInstance().isWorkAccount(
						session.getGroup_name())) {
					Bundle bundle = new Bundle();
					bundle.putString("title", ServiceAccountPrefs.getInstance()
							.getWorkNick(getActivity()));
					startActivityWithBundle(WorkNotificationActivity.class, bundle);

					// Marks the fixed work account jid read with type 5 for the current account.
					ChatSessionManager.getInstance().markSessionRead(getActivity(), currentUser.getAccount(), 5,
							"yimiwork_001@127.0.0.1");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("jid", session.getGroup_name());
					bundle.putInt("chat_type", session.getIs_group());
					// 区分群聊和单聊
					String name = session.getOpposite_note_name();

					// For is_group 3 the stored note name is shown; otherwise ContactManager
					// resolves a display name from the jid.
					bundle.putString("nick_name", (session.getIs_group() == 3 ? name
							: ContactManager.getInstance().resolveDisplayName(getActivity(),
							session.getGroup_name())));
					startActivityWithBundle(ImChatActivity.class, bundle);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				Session session = (Session) sessionAdapter.getItem(position
						- listView.getHeaderViewsCount());
				// Service accounts (prefix yimikefu_ or yimiwork_, or the bare name yimihuodong
				// after stripDomain) get no menu; returning true still consumes the long press.
				if (session.getGroup_name().startsWith("yimikefu_")
						|| session.getGroup_name().startsWith("yimiwork_")
						|| "yimihuodong".equals(ContactManager.getInstance()
						.stripDomain(session.getGroup_name()))) {
					return true;
				}
				// The raw position is passed on; showSessionMenu subtracts the header count
				// itself.
				showSessionMenu(view, position);
				return true;
			}
		});

	}

	private void loadSessions() {
		try {
			// The application context is taken on the calling thread before the worker starts.
			final Context appContext = getActivity().getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Session> list = new ArrayList<Session>();
					FinalDb database = DbManager.getInstance()
							.getDatabase(appContext);
					if (null != currentUser) {
						// Single quotes are doubled so the account fits in the quoted where-clause
						// literal, e.g. o'b becomes o''b.
						String account = String.valueOf(currentUser.getAccount()).replace("'", "''");
						// Sessions arrive newest first by timestamp.
						List<Session> dbList = database.findAllByWhere(Session.class, "user_name = '"
										+ account + "'",
								"timestamp desc");
						for (Session entity : dbList) {
							list.add(entity);
							NotificationHelper2.getInstance().cancelNotification(
									appContext, entity.getId());
						}
						Message msg = new Message();
						msg.what = sessionListWhat;
						msg.obj = list;
						// Hands the list to the handler, so sessionList is only changed on the
						// handler's thread.
						getHandler().sendMessage(msg);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void sendHuodongNotice() {
		// Marks the fixed huodong jid read with type 4.
		ChatSessionManager.getInstance().markSessionRead(getActivity(), currentUser.getAccount(), 4,
			"yimihuodong@127.0.0.1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 查找好友
			case R.id.include_title_btn_right:
                //设置背景半透明
                backgroundAlpha(0.5f);
                findFriend.showFindFriend((ImageView) v.findViewById(R.id.include_title_img_right));
				break;

			// 进入联系人界面
			case R.id.include_title_txt_left:
				startActivityWithBundle(MineContactsActivity.class, null);
				break;
		}
	}

	private void showSessionMenu(View v, final int position) {
		List<PopupMenu.MenuItem2> list = new ArrayList<PopupMenu.MenuItem2>();
		PopupMenu.MenuItem2 mi = new PopupMenu.MenuItem2();
		mi.setId(1);
		mi.setValue("删除聊天记录");
		list.add(mi);

		// Only one session menu is shown at a time.
		if (sessionMenuPopup != null && sessionMenuPopup.isShowing()) {
			sessionMenuPopup.dismiss();
		}

		// The session is fixed now, so the delete action removes that session even if the rows
		// change before the click.
		final Session session = sessionList.get(position
				- listView.getHeaderViewsCount());
		sessionMenuPopup = new PopupMenu(getActivity());
		sessionMenuPopup.show(v, list);
		sessionMenuPopup.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
			@Override
			public void onItemClick(View v, PopupMenu.MenuItem2 item) {
				// 删除聊天记录
				if (item.getId() == 1) {
					ChatSessionManager.getInstance().clearHistory(
							getActivity().getApplicationContext(),
							session.getGroup_name());
					// The local row is dropped after clearHistory, so the list matches without a
					// reload.
					sessionList.remove(session);
					sessionAdapter.notifyDataSetChanged();
				}
			}
		});

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			// If the cast or lookup throws, the method returns before adding items, so the menu
			// stays empty.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Session session = sessionList.get(info.position
					- listView.getHeaderViewsCount());
			menu.setHeaderTitle(session.getOpposite_note_name());
		} catch (Exception e) {
			return;
		}

		// Item ids 1 and 2 are the cases handled in onContextItemSelected.
		menu.add(0, 1, 0, "删除该聊天");
		menu.add(0, 2, 0, "删除该联系人");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Session session = sessionList.get(info.position
				- listView.getHeaderViewsCount());
		switch (item.getItemId()) {
			case 1:
				ChatSessionManager.getInstance().clearHistory(
						getActivity().getApplicationContext(),
						session.getGroup_name());
				sessionList.remove(session);
				sessionAdapter.notifyDataSetChanged();
				break;
			case 2:
				try {
					if (imLoginManager == null) {
						imLoginManager = XmppConnectionManager.getInstance();
					}

					// While disconnected, nothing is deleted; a reconnect is started and the user
					// must pick the item again.
					if (imLoginManager.isNeedReconnection()) {
						connectIm();
						return super.onContextItemSelected(item);
					}

					// The contact is deleted only when a connection exists. The row is removed
					// locally only after removeRosterEntry returns without an XMPPException.
					if (imLoginManager
							.getConnection(getActivity().getApplicationContext()) != null) {
						ContactManager.getInstance().removeRosterEntry(
								getActivity(),
								imLoginManager.getConnection(
										getActivity().getApplicationContext()).getRoster(),
								session.getGroup_name());
						sessionList.remove(session);
						sessionAdapter.notifyDataSetChanged();
					}
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				break;
		}
		return super.onContextItemSelected(item);
	}



}
