/*
 * Lazily created singleton that posts and cancels status-bar notifications for chat histories,
 * sessions and friend-verification requests. Each notify method builds an Intent for its target
 * screen, wraps it in a PendingIntent and hands it to postNotification. postNotification calls
 * buildNotification, which calls init, so the sound, vibration and detail preferences are re-read
 * for every post and the NotificationManager field is set before notify() runs.
 * notifyHistoryWithBackStack instead builds a NotificationCompat with a TaskStackBuilder back
 * stack. notifyVerify may post later, from a friend-list request callback.
 */
package com.iss.yimi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.iss.mikejz.R;
import com.iss.yimi.MainActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.request.FriendListRequest;
import com.iss.yimi.activity.mine.VerifyFriendActivity;
import com.iss.yimi.activity.msg.ImChatActivity;
import com.iss.yimi.activity.msg.WorkNotificationActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.model.ImYimiUser;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.Session;
import com.iss.yimi.db.model.SessionHistory;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.net.BaseOperate;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationHelper2 {

	/**
	 * Created on the first getInstance() call and kept afterwards.
	 */
	private static NotificationHelper2 instance = null;

	/**
	 * Fetched once by init and then reused; postNotification depends on buildNotification having
	 * run init first.
	 */
	private NotificationManager notificationManager = null;
	private boolean enabledFlag;
	private boolean hideMessageDetail;
	/**
	 * Cached preference flags, refreshed by each init call and read by buildNotification to choose
	 * the notification defaults.
	 */
	private boolean soundEnabled;
	private boolean vibrationEnabled;

	private NotificationHelper2() {

	}

	/**
	 * The manager is fetched only once, but the three flags are reloaded on every call; the
	 * defaults are hide-detail true, sound false and vibration true.
	 */
	public void init(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		hideMessageDetail = PrefsStore.getInstance(context).getBoolean(
				"myinfo_not_display_messagedetail", true);
		soundEnabled = PrefsStore.getInstance(context).getBoolean(
				"myinfo_message_sound", false);
		vibrationEnabled = PrefsStore.getInstance(context).getBoolean(
				"myinfo_message_vibration", true);
	}

	public synchronized static NotificationHelper2 getInstance() {
		if (instance == null) {
			instance = new NotificationHelper2();
		}
		return instance;
	}

	public void notifyHistory(Context context, SessionHistory history) {

		Intent intent = null;
		// is_group picks the target: 4 opens the web view with the activity URL, 5 opens the
		// work-notification screen, and any other value opens the chat screen.
		if (history.getIs_group() == 4) {
			intent = new Intent(context, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", history.getOpposite_note_name());
			String activityUrl = ApiUrls.getActivityUrl();
			bundle.putString("url", activityUrl);
			intent.putExtras(bundle);
		}else if(history.getIs_group() == 5){
			intent = new Intent(context, WorkNotificationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", history.getOpposite_note_name());
			intent.putExtras(bundle);
		} else {
			intent = new Intent(context, ImChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The unique data URI keeps each chat PendingIntent distinct, so FLAG_UPDATE_CURRENT
			// does not overwrite the extras of an earlier chat notification that also used request
			// code 0.
			intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
			Bundle bundle = new Bundle();
			bundle.putString("jid", history.getGroup_name());
			bundle.putInt("chat_type", history.getMsg_type());
			// is_group 3 gets a fixed nickname; any other chat resolves the display name from the
			// jid through ContactManager.
			if (history.getIs_group() == 3) {
				bundle.putString("nick_name", "示例客服");
			} else {
				ContactManager contactManager = ContactManager.getInstance();
				bundle.putString(
						"nick_name",
						contactManager.resolveDisplayName(context,
								history.getGroup_name()));
			}
			intent.putExtras(bundle);
		}

		if (intent != null) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// When this preference is true, which is the default, the generic line is repeated.
			// Otherwise the real message text is shown.
			boolean isDisplay = PrefsStore.getInstance(context).getBoolean(
					"myinfo_not_display_messagedetail", true);
			// The history id doubles as the notification id, so a later post with the same id
			// replaces this one.
			postNotification(context, history.getId(), "您有一条新消息",
					history.getOpposite_name(),
					isDisplay ? "您有一条新消息" : history.getMessage(),
							pendingIntent);
		}
	}

	public void notifyHistoryWithBackStack(Context context,
			SessionHistory history) {

		// Unlike the other paths, this notification sets no sound, vibration or auto-cancel
		// options and is posted through a freshly fetched NotificationManager.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.app_icon)
				.setContentTitle("您有一条新消息")
				.setContentText(history.getOpposite_name());
		mBuilder.setSmallIcon(R.drawable.app_icon);

		Intent notifyIntent = new Intent(context, ImChatActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notifyIntent
		.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		Bundle bundle = new Bundle();
		bundle.putString("jid", history.getGroup_name());
		bundle.putInt("chat_type", history.getMsg_type());
		if (history.getIs_group() == 3) {
			bundle.putString("nick_name", "示例客服");
		} else {
			ContactManager contactManager = ContactManager.getInstance();
			bundle.putString("nick_name", contactManager.resolveDisplayName(
					context, history.getGroup_name()));
		}
		notifyIntent.putExtras(bundle);
		// The declared parent activities of ImChatActivity are placed under the chat intent, so
		// Back from the chat goes through those parents.
		TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
		stackBuilder.addParentStack(ImChatActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notifyIntent);
		// Using uptime as the request code gives each PendingIntent its own slot instead of
		// updating an earlier one.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				(int) SystemClock.uptimeMillis(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(history.getId(), mBuilder.getNotification());

	}

	public void notifySession(Context context, Session session) {

		// Opens the main screen with extra tab=2 rather than a specific conversation; the
		// timestamp URI keeps each PendingIntent distinct.
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.putExtra("tab", 2);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Unlike notifyHistory, the message text is always shown here, whatever the hide-detail
		// preference says.
		postNotification(context, session.getId(),
				"您有一条新消息", session.getOpposite_name(),
				session.getMessage(), pendingIntent);

	}

	public void notifyVerify(final Context context, final Verify verify) {
		// The domain is stripped from the group name to get the account key for the local user
		// cache.
		final String account = ContactManager.getInstance().stripDomain(
				verify.getGroup_name());
		ImYimiUser contact = ImUserStore.getInstance().getUser(context, account);
		// A cached contact lets the notification be posted at once with its display name.
		if (contact != null) {
			String nickName = getDisplayName(contact);
			Intent intent = new Intent(context, VerifyFriendActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The verify id is both the URI suffix and the notification id, so repeated posts for
			// one request replace each other, while different requests keep separate
			// PendingIntents.
			intent.setData(Uri.parse("custom://" + verify.getId()));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			postNotification(context, verify.getId(),
					"您有一条新消息", nickName,
					verify.getMessage(), pendingIntent);
		} else {
			// Contact not cached locally: look it up, then notify
			final FriendListRequest friendRequest = new FriendListRequest();
			Bundle bundle = new Bundle();
			bundle.putString("account", account);
			friendRequest.request(context, bundle,
					new BaseOperate.OperateCallback() {

						@Override
						public void onFinished() {
							if (friendRequest != null) {
								ArrayList<JSONObject> objList = friendRequest
										.getFriendList();
								// Only the first returned friend is used; Gson parses it into an
								// ImYimiUser to derive the nickname.
								if (objList != null && objList.size() > 0) {
									Gson gson = new Gson();
									ImYimiUser contact = gson.fromJson(
											objList.get(0).toString(),
											ImYimiUser.class);
									String nickName = getDisplayName(contact);
									Intent intent = new Intent(context,
											VerifyFriendActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setData(Uri.parse("custom://"
											+ verify.getId()));
									PendingIntent pendingIntent = PendingIntent
											.getActivity(context, 0, intent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									postNotification(context, verify.getId(),"您有一条新消息", nickName,
											verify.getMessage(), pendingIntent);
									return;
								}
							}

							// Fallback when the lookup returned nothing: the unstripped group name
							// becomes the subject.
							Intent intent = new Intent(context,
									VerifyFriendActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setData(Uri.parse("custom://"
									+ verify.getId()));
							PendingIntent pendingIntent = PendingIntent
									.getActivity(context, 0, intent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							postNotification(context, verify.getId(),"您有一条新消息",
									verify.getGroup_name(),
									verify.getMessage(), pendingIntent);
						}
					});

		}
	}

	/**
	 * Order of preference is contact name, then nickname, then account; blank or "null" values are
	 * skipped, and "" is returned when none is left or the user is null.
	 */
	private String getDisplayName(ImYimiUser imYimiUser) {
		if (imYimiUser != null) {
			if (!StringUtils.isEmptyString(imYimiUser.getContact_name())) {
				return imYimiUser.getContact_name();
			} else if (!StringUtils.isEmptyString(imYimiUser.getNick_name())) {
				return imYimiUser.getNick_name();
			} else if (!StringUtils.isEmptyString(imYimiUser.getAccount())) {
				return imYimiUser.getAccount();
			}
		}

		return "";
	}

	/**
	 * synchronized keeps one build-and-notify sequence from interleaving with another that reloads
	 * the shared preference fields.
	 */
	public synchronized void postNotification(Context context, int id,
			String title, String subject, String body,
			PendingIntent pendingIntent) {
		Notification notification = buildNotification(context, title);
		// setLatestEventInfo supplies the expanded title, text and click intent; title is used
		// only as the ticker text.
		notification.setLatestEventInfo(context, subject, body, pendingIntent);

		notificationManager.notify(id, notification);
	}

	/**
	 * Helper for building the notification object. Do NOT call
	 * setLatestEventInfo() here - it is called afterwards by postNotification().
	 */
	private Notification buildNotification(final Context context, String title) {
		init(context);
		Notification notification = new Notification();
		notification.icon = R.drawable.app_icon;
		notification.tickerText = title;
		// Example: sound off and vibration on (the preference defaults) gives DEFAULT_VIBRATE |
		// DEFAULT_LIGHTS; with both off, only DEFAULT_LIGHTS remains.
		if (soundEnabled && vibrationEnabled) {
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (soundEnabled) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (vibrationEnabled) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		return notification;
	}

	public void cancelNotification(Context context,int id) {
		try {
			// init is needed here because cancelling can be the first call made on the singleton.
			if (notificationManager == null) {
				init(context);
			}
			// A positive id cancels that one notification; zero or a negative id clears every
			// notification of this app.
			if(id>0){
				notificationManager.cancel(id);
			}else{
				notificationManager.cancelAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Depth-first search over children from last to first: a leaf ImageView is returned as is, and
	 * a group accepts a child's result only if its id is android.R.id.icon, so an ImageView passed
	 * directly is returned whatever its id.
	 */
	private ImageView findIconView(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup grp = (ViewGroup) view;
			for (int i = grp.getChildCount(); i > 0; --i) {
				ImageView v = findIconView(grp.getChildAt(i - 1));
				if ((v != null) && (v.getId() == android.R.id.icon)) {
					return v;
				}
			}

			return null;
		} else if (view instanceof ImageView) {
			return (ImageView) view;
		}

		return null;
	}

}
