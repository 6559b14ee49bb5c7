/*
 * Runs one chat conversation: it opens it from intent extras, shows its stored history page by
 * page, and sends text, voice, image and action messages to one jid. onCreate and onNewIntent call
 * loadIntent, which reads the extras and wires every view. onResume then checks network, login and
 * profile before it resolves the jid, loads the first history page and registers the
 * incoming-message callback. Each outgoing message is built here and passes through sendPacket,
 * which can save a SessionHistory. All list changes reach the shared history list through
 * handlerMessage, and chatAdapter reads that list.
 */
package com.iss.yimi.activity.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseImActivity;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.msg.chat.ChatAdapter;
import com.iss.yimi.activity.msg.contact.ChatSessionManager;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.activity.msg.model.ImContact;
import com.iss.yimi.activity.msg.model.ImYimiUser;
import com.iss.yimi.activity.msg.view.ActivityFaceView;
import com.iss.yimi.activity.msg.view.EmoteFaceView;
import com.iss.yimi.activity.msg.view.FaceView;
import com.iss.yimi.activity.msg.view.VoiceRecorder;
import com.iss.yimi.activity.service.MicunJubaoActivity;
import com.iss.yimi.activity.service.PicActivity;
import com.iss.yimi.db.model.SessionHistory;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.model.User;
import com.iss.yimi.util.AudioHelper;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImUserStore;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.NotificationHelper2;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.ServiceAccountPrefs;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.KeyboardLinearLayout;
import com.iss.yimi.widget.xlistview.XListView;

import net.tsz.afinal.FinalDb;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.a.a.ak;
import org.a.a.g_2;
import org.a.a.h_2;

@SuppressLint("ClickableViewAccessibility")
public class ImChatActivity extends BaseImActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read by loadIntent; when EXTRA_CHAT_TYPE is absent the chat type falls
	 * back to DEFAULT_CHAT_TYPE.
	 */
	public static final String EXTRA_JID = "jid";
	public static final String EXTRA_CHAT_TYPE = "chat_type";
	public static final String EXTRA_DEFAULT_INFO = "default_info";
	public static final String EXTRA_NICK_NAME = "nick_name";
	public static final String TAG = ImChatActivity.class.getSimpleName();

	/**
	 * Handler codes: MSG_ADD_SESSION carries one SessionHistory in obj, and MSG_LIST_LOADED
	 * carries the size of the page just loaded in arg1.
	 */
	private final int MSG_ADD_SESSION = 10000;
	private final int MSG_LIST_LOADED = 10001;

	/**
	 * Request codes for startOtherActivity. onActivityResult finishes the activity when
	 * REQUEST_LOGIN or REQUEST_FIRST_UPDATE comes back without RESULT_OK.
	 */
	private final int REQUEST_LOGIN = 20000;
	private final int REQUEST_FIRST_UPDATE = 20001;
	private final int REQUEST_JUBAO_LOGIN = 20002;

	private final int NO_VALUE = -1;

	private final int DEFAULT_CHAT_TYPE = 1;

	/**
	 * showFacePanel opens the emote tab when faceTabMode is DEFAULT_MODE and the action tab for
	 * any other value.
	 */
	private final int DEFAULT_MODE = 1;
	private final int MODE_ACTION = 2;

	private ImageView operateButton = null;
	private ImageView faceToolsButton = null;
	private ImageView videoToggleButton = null;

	private EditText inputEdit = null;
	private CircularButton sendButton = null;
	private TextView videoPressButton = null;

	private LinearLayout facePanel = null;
	private LinearLayout faceInfoLayout = null;
	private LinearLayout moodTab = null;
	private LinearLayout activityTab = null;

	private TextView activityTabText = null;
	private TextView moodTabText = null;

	/**
	 * Holds only the latest operate popup; showOperatePopup dismisses the previous one before it
	 * replaces this reference.
	 */
	private PopupWindow operatePopup = null;
	private KeyboardLinearLayout keyboardLayout = null;

	private XListView listView = null;

	private ChatAdapter chatAdapter = null;

	/**
	 * Backing list shared with chatAdapter. Older pages are inserted at index 0 and new messages
	 * are appended, so the list keeps display order.
	 */
	private ArrayList<SessionHistory> history = null;

	private ImContact contact = null;

	private VoiceRecorder voiceRecorder = null;
	private EmoteFaceView emotePanel = null;
	private ActivityFaceView actionPanel = null;
	private MediaPlayer mediaPlayer = null;

	/**
	 * Created lazily by sendPacket for the current jid and reset to null by loadIntent, so a new
	 * conversation gets a new session.
	 */
	private g_2 chatSession = null;

	private String jid = null;
	private String nickName = "";
	private String defaultInfo = null;
	private int chatType = DEFAULT_CHAT_TYPE;
	private FinalDb dbHelper = null;

	/**
	 * Set to 1 when the voice button is touched with an SD card mounted; onTouchEvent drives
	 * recording only while it is 1 and resets it to -1 on ACTION_UP.
	 */
	private int recordingState = -1;
	private int faceTabMode = MODE_ACTION;
	/**
	 * Emote picked in the emote panel; sendPacket attaches it to the next outgoing message and
	 * then clears it.
	 */
	private String selectedEmote = null;
	/**
	 * Audio state captured in onResume so that onPause can restore it.
	 */
	private HashMap<String, Object> extraParams = null;

	private StringBuffer sqlBuffer = null;

	/**
	 * True after each loadIntent, so onResume loads the first history page once per intent and not
	 * on every resume.
	 */
	private boolean firstLoad = true;

	/**
	 * Guard for the text watcher's own setText calls. It is set to false just before setText, and
	 * the nested onTextChanged call then takes the else branch and sets it back to true, so
	 * exactly one self-made change is skipped.
	 */
	private boolean suppressTextWatch = true;
	private String lastText = "";
	AudioManager audioManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_chat_activity);

		// Without login info nothing is loaded here; onResume then opens LoginActivity, and a
		// RESULT_OK for REQUEST_LOGIN calls loadIntent.
		if (UserManager.getInstance().hasLoginInfo(this)) {
			loadIntent(getIntent());
		}
	}

	@Override
	public void onNewIntent(Intent data) {
		super.onNewIntent(data);

		if (UserManager.getInstance().hasLoginInfo(this)) {
			loadIntent(data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The checks run in order: network, then login, then profile. Only the final branch uses
		// jid, dbHelper and the views, which loadIntent must already have set.
		if (DeviceInfo.getNetworkType(getApplicationContext()) == 0) {

			DialogUtils.showToast(getApplicationContext(), getResources().getString(R.string.net_invalidate));
		} else if (!UserManager.getInstance().hasLoginInfo(getApplicationContext())) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		} else if (UserManager.getInstance().isProfileIncomplete(this, false)) {
			Bundle extras = new Bundle();

			User user = UserManager.getInstance().loadUser(getApplicationContext());
			extras.putInt("type", 1);
			extras.putString("nick", user.getNick_name());
			extras.putString("avatar", user.getAvatar());

			startOtherActivity(FirstUpdateInfoActivity.class, extras, REQUEST_FIRST_UPDATE);
		} else {
			checkConnection();

			// Runs before loadHistory so that the group_name query and the chat session use the
			// completed jid.
			resolveJid();

			if (firstLoad) {
				firstLoad = false;

				loadHistory(true);
			}

			registerChatCallback();

			// The state is captured before initAudioModel changes it, so that onPause restores the
			// earlier values.
			extraParams = AudioHelper.getInstance().captureAudioState(this);
			AudioHelper.getInstance().initAudioModel(this);
			// The default info is sent without a history entry and then set to null, so a later
			// resume does not send it again.
			if (!StringUtils.isEmptyString(defaultInfo)) {
				sendBody(defaultInfo, false);
				defaultInfo = null;
			}
		}
	}

	@Override
	public void showConnectingMessage() {
	}

	@Override
	public void showLoading() {

		// loadHistory clears and refills the list that the adapter reads, so the reload is posted
		// to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadHistory(true);

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}

		AudioHelper.getInstance().restoreAudioState(this, extraParams);

		// While paused, this callback replaces the resumed one. Messages for this jid are still
		// posted to the handler, and every incoming message, including those for this jid, also
		// raises a notification.
		ChatSessionManager.getInstance().setIChatCallBack(new ChatSessionManager.ChatCallBack() {

			@Override
			public void callBack(Object data) {
				SessionHistory sessionHistory = (SessionHistory) data;
				if (jid.equals(sessionHistory.getGroup_name()))
					getHandler().sendMessage(getHandler().obtainMessage(MSG_ADD_SESSION, sessionHistory));
				NotificationHelper2.getInstance().notifyHistory(ImChatActivity.this, sessionHistory);
			}

			@Override
			public boolean isChatOpen(String currentJid) {
				return currentJid.equals(jid);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removes the callback so that ChatSessionManager no longer posts to this activity's
		// handler.
		ChatSessionManager.getInstance().clearChatCallBack();

		if (chatAdapter != null)
			chatAdapter.clear();

		if (history != null)
			history.clear();

		if (extraParams != null) {
			extraParams.clear();
		}

		// mediaPlayer is also held by chatAdapter for playback, so it is released only here at the
		// end of the activity.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void loadIntent(Intent intent) {
		// Resets the per-conversation state, so a new intent reloads history and opens a new chat
		// session.
		firstLoad = true;

		chatSession = null;

		EmojiManager.getInstance().init(this.getApplicationContext());

		dbHelper = DbManager.getInstance().getDatabase(this.getApplicationContext());

		// The intent must carry extras; getExtras() is dereferenced directly for the jid and every
		// other key.
		jid = intent.getExtras().getString(EXTRA_JID);
		defaultInfo = intent.getExtras().getString(EXTRA_DEFAULT_INFO);

		chatType = intent.getExtras().getInt(EXTRA_CHAT_TYPE, DEFAULT_CHAT_TYPE);
		// For the kefu account the chat type is forced; every other account gets a right title
		// text wired to this listener.
		if (ServiceAccountPrefs.getInstance().isKefuAccount(jid)) {
			// 3: customer service chat
			chatType = 3;
		} else {
			setOperateTxt(getString(R.string.service_micun_jubao), this);
		}
		// An unknown jid still gets a bare ImContact, so sendPacket can read contact.getName().
		contact = ContactManager.getInstance().findContact(jid);
		if (contact == null) {
			contact = new ImContact();
			contact.setJID(jid);
		}

		// The title uses the nick name extra when it is present, and otherwise a display name that
		// ContactManager resolves from the jid.
		nickName = intent.getExtras().getString(EXTRA_NICK_NAME);

		if (!StringUtils.isEmptyString(nickName)) {
			setTitle(nickName);
		} else {
			nickName = ContactManager.getInstance().resolveDisplayName(this, jid);
			setTitle(nickName);
		}

		setBtnLeft(R.drawable.btn_back, this);

		keyboardLayout = (KeyboardLinearLayout) findViewById(R.id.content);


		operateButton = (ImageView) findViewById(R.id.im_operate_tools);
		faceToolsButton = (ImageView) findViewById(R.id.im_face_tools);
		videoToggleButton = (ImageView) findViewById(R.id.im_popup_video_txt);

		inputEdit = (EditText) findViewById(R.id.im_send_txt_edt);
		sendButton = (CircularButton) findViewById(R.id.im_send_txt_btn);
		videoPressButton = (TextView) findViewById(R.id.im_send_video);

		facePanel = (LinearLayout) findViewById(R.id.im_face);
		faceInfoLayout = (LinearLayout) findViewById(R.id.im_face_info);
		moodTab = (LinearLayout) findViewById(R.id.im_mood);
		activityTab = (LinearLayout) findViewById(R.id.im_activity);

		moodTabText = (TextView) findViewById(R.id.im_mood_txt);
		activityTabText = (TextView) findViewById(R.id.im_activity_txt);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		int faceInfoVerFullSpacing = getResources().getDimensionPixelSize(R.dimen.im_face_vertical_Spacing);
		int faceInfoHorFullSpacing = getResources().getDimensionPixelSize(R.dimen.im_face_horizontal_Spacing);

		int topSpace = getResources().getDimensionPixelSize(R.dimen.padding_lager);
		int verSpace = getResources().getDimensionPixelSize(R.dimen.padding_middle);

		// Reserves three rows of square cells, each (screenWidth - 7 * horizontal spacing) / 6
		// wide, plus three vertical spacings and two top spaces. For example, with width 720,
		// horizontal 12, vertical 10 and top 20: (720 - 84) / 6 = 106, and 30 + 40 + 318 = 388 px.
		// The division truncates toward zero.
		int totalHeight = faceInfoVerFullSpacing * 3 + topSpace * 2 + ((screenWidth - faceInfoHorFullSpacing * 7) / 6) * 3;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);

		faceInfoLayout.setLayoutParams(llp);
		faceInfoLayout.setPadding(0, verSpace, 0, 0);

		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();

		listView = (XListView) findViewById(R.id.list);

		// The list is cleared rather than replaced because chatAdapter keeps a reference to this
		// same instance.
		if (history == null) {
			history = new ArrayList<SessionHistory>();
		}
		history.clear();

		// The adapter is built only on the first call; later intents reuse it with the jid and
		// listener it was constructed with.
		if (chatAdapter == null) {

			chatAdapter = new ChatAdapter(this, history, jid, mediaPlayer, new ChatAdapter.ShowListener() {

				@Override
				public void onShow(String path) {
					ArrayList<String> pics = new ArrayList<String>();
					pics.add(path);

					Intent intent = new Intent(ImChatActivity.this, PicActivity.class);
					intent.putStringArrayListExtra("pics", pics);
					intent.putExtra("index", 0);
					startActivity(intent);

				}
			});
		}
		chatAdapter.clear();
		listView.setAdapter(chatAdapter);
		// Pull-up loading stays off; older messages come only from pull-down refresh, which calls
		// loadHistory(false).
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadHistory(false);
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Touching the list hides the keyboard and moves focus off the input. Returning false lets
		// the list still scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					inputEdit.clearFocus();
					listView.requestFocus();
					((InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		// Chat type 3 shows only the text input and the send button; afterTextChanged also keeps
		// the send button visible for this type.
		if (chatType == 3) {
			faceToolsButton.setVisibility(View.GONE);
			operateButton.setVisibility(View.GONE);
			videoToggleButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

		// Keyboard states -3 and -2 both close the operate popup; every other state is ignored.
		keyboardLayout.setOnKeyBoardChangeListener(new KeyboardLinearLayout.KeyboardStateListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
					case -3:
						if (operatePopup != null && operatePopup.isShowing()) {
							operatePopup.dismiss();
						}
						break;
					case -2:
						if (operatePopup != null && operatePopup.isShowing()) {
							operatePopup.dismiss();
						}
						break;
					default:
						break;
				}
			}
		});

		// Sends on the IME send action or on an Enter key event; returning true consumes the event
		// so Enter inserts no newline.
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendTextMessage();
					return true;
				} else {
					return false;
				}
			}
		});

		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// On focus the caret moves to the end, the face panel hides and the list
					// scrolls to its last row.
					inputEdit.setSelection(inputEdit.getText().toString().length());
					((InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					facePanel.setVisibility(View.GONE);
					listView.setSelection(chatAdapter.getCount());
				}
			}
		});


		inputEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				try {
					// temp is the just-inserted slice s[start, start + count). When the parser
					// changes it, the whole text is re-rendered with that slice replaced, and the
					// cursor shifts by the length difference. For example, a cursor at 5 after
					// inserting 2 characters that parse to 6 moves to 5 + 6 - 2 = 9.
					if (suppressTextWatch && !s.equals(lastText)) {
						CharSequence fillCs = s.toString().substring(start, start + count);
						String temp = fillCs.toString();
						String newString = EmojiParser.getInstance(ImChatActivity.this).parse(temp);

						if (!temp.equals(newString)) {
							int cursorPos = inputEdit.getSelectionStart();
							suppressTextWatch = false;
							inputEdit.setText(EmojiParser2.buildHtmlText(getApplicationContext(),
									s.toString().replace(temp, newString)));
							inputEdit.setSelection(cursorPos + newString.length() - count);
						} else {
							// If nothing parsed but the text holds a complete [e]...[/e] tag, as
							// appended by the action panel, the whole text is rendered as HTML and
							// the caret goes to the end.
							if (s.toString().indexOf("[e]") != -1 && s.toString().indexOf("[/e]") != -1) {
								suppressTextWatch = false;
								inputEdit.setText(EmojiParser2.buildHtmlText(getApplicationContext(), s.toString()));
								inputEdit.setSelection(inputEdit.length());
							}
						}
					} else {
						suppressTextWatch = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastText = inputEdit.getText().toString();
			}

			public void afterTextChanged(Editable s) {
				// Any text, or chat type 3, swaps the operate button for the send button; an empty
				// box in other chat types shows the operate button again.
				if (s.length() > 0 || chatType == 3) {
					operateButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				} else {
					operateButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}
			}
		});
		// Returning false lets the EditText still handle the touch itself after focus and keyboard
		// are set.
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputEdit.requestFocus();

				((InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

				facePanel.setVisibility(View.GONE);
				return false;
			}
		});
		// This listener only arms recording and returns false without consuming the event; the
		// recording itself is driven by onTouchEvent while recordingState is 1.
		videoPressButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!FileUtils.getInstance().isSdCardMounted()) {
					DialogUtils.showToast(getApplicationContext(), getString(R.string.error_no_card));
				} else {
					recordingState = 1;
				}
				return false;
			}
		});
		operateButton.setOnClickListener(this);
		faceToolsButton.setOnClickListener(this);
		videoToggleButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		moodTab.setOnClickListener(this);
		activityTab.setOnClickListener(this);

		// Focus starts on the list and the face panel is hidden, so the screen opens with neither
		// the keyboard nor the panel.
		inputEdit.clearFocus();

		listView.requestFocus();

		facePanel.setVisibility(View.GONE);
	}

	private void resolveJid() {
		// A bare jid, with no "@" and different from fullImAccount, becomes jid + "@" +
		// fullImAccount; for example "abc" becomes "abc@" followed by that value. While a
		// reconnection is pending the jid is left unchanged.
		if (!imManager.isNeedReconnection()) {
			String fullImAccount = imManager.getConnection(this).m();
			if (!jid.contains("@") && !jid.equals(fullImAccount)) {
				jid = jid + "@" + fullImAccount;
			}
		}
	}

	/**
	 * Stops both list spinners and stamps the refresh time with the current time as "MM-dd HH:mm".
	 */
	public void dismissConnectingDialog() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate("MM-dd HH:mm", System.currentTimeMillis()));
	}

	public void refreshListFinish() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}

	/**
	 * Synchronized because onResume, the showLoading runnable and pull-down refresh can all call
	 * it, and it reads and changes history. A first load clears the list so that the offset starts
	 * at 0.
	 */
	private synchronized void loadHistory(boolean firstLoad) {
		if (firstLoad)
			history.clear();
		sqlBuffer = new StringBuffer();
		// single quotes are doubled so the values cannot break out of the SQL literals
		sqlBuffer.append("user_name = '").append(String.valueOf(currentUser.getAccount()).replace("'", "''"));
		// Chat type 3 selects every row with is_group 3 for this user; other types select by
		// group_name equal to this jid.
		if (chatType == 3)
			sqlBuffer.append("' and is_group=").append(3);
		else
			sqlBuffer.append("' and group_name='").append(String.valueOf(jid).replace("'", "''")).append("'");
		String sql = sqlBuffer.toString();

		// Pages of 20, newest first, skipping the rows already shown. For example, with 20 in the
		// list, offset 20 returns the next 20 older rows. Messages added since the last load also
		// count toward the offset.
		List<SessionHistory> temp = dbHelper.findAllByWhere(SessionHistory.class, sql, "timestamp desc limit 20 offset " + history.size());
		if (temp != null) {
			try {
				// Sorts the page into SessionHistory's natural order; if sorting throws, the page
				// keeps the newest-first order from the query.
				Collections.sort(temp);
			} catch (Exception e) {
			}
			// The older page goes in front of what is shown, and the handler then selects row
			// temp.size(), the row that was first before the insert.
			history.addAll(0, temp);
			getHandler().sendMessage(getHandler().obtainMessage(MSG_LIST_LOADED, temp.size(), 0));
		}
		// Only a first load marks the session read for this user, chat type and jid.
		if (firstLoad)
			ChatSessionManager.getInstance().markSessionRead(this, currentUser.getAccount(), chatType, jid);

	}

	private void sendTextMessage() {
		// Whitespace-only input is trimmed to empty and rejected with a toast.
		String body = inputEdit.getText().toString().trim();

		if (StringUtils.isEmptyString(body)) {
			DialogUtils.showToast(getApplicationContext(), getString(R.string.error_msg_not_null));
		} else {
			org.a.a.d.e message = new org.a.a.d.e();

			try {
				// The body is the trimmed text encoded with the default charset and decoded as
				// UTF-8, and it is tagged type text/plain.
				message.setBody(new String(body.getBytes(), "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			message.a("type", (Object) "text/plain");
			sendMessage2(message);

			// When there is no network or a reconnect is pending nothing is sent, so the text
			// stays in the box for another try.
			if (DeviceInfo.getNetworkType(getApplicationContext()) != 0
					&& !XmppConnectionManager.getInstance().isNeedReconnection())
				inputEdit.setText("");
		}
	}

	/**
	 * Unlike the other send methods, this sets only the body, with no type attribute, and lets the
	 * caller decide whether a history entry is saved.
	 */
	private void sendBody(String body, boolean isSaveHistory) {
		org.a.a.d.e message = new org.a.a.d.e();
		message.setBody(body);


		sendPacket(message, isSaveHistory);
	}

	private void sendVoice(String path, String duration) {
		// The body is a localized label string; the recording travels as the encoded file contents
		// in "value", tagged audio/arm, with its local path in "file_path".
		String body = getString(R.string.im_msg_video);
		org.a.a.d.e message = new org.a.a.d.e();
		message.a("name", (Object) "base64/file");
		message.a("type", (Object) "audio/arm");
		message.a("value", (Object) FileUtils.getInstance().readFileEncoded(path));
		message.a("file_path", (Object) path);

		try {
			message.setBody(new String(body.getBytes(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		sendMessage2(message);
	}



	private void sendImage(String path) {

		// The file is resampled with limits 640 and 960 before it is read. A file that does not
		// exist afterwards is skipped without any message.
		ImageLoader.getInstance().resampleFile(path, 640, 960);
		File file = new File(path);
		if (file.exists()) {
			// The copy's name keeps the source extension, taken from the last '.', so the path is
			// expected to contain a dot.
			String sendPath = FileUtils.getInstance().getDirPath(getApplicationContext(), "/YIMI/im/img/")
					+ FileUtils.getInstance().generateMediaFileName(path.substring(path.lastIndexOf(".")));

			org.a.a.d.e message = new org.a.a.d.e();

			message.a("name", (Object) "base64/file");
			message.a("type", (Object) "image/jpeg");
			message.a("value", (Object) FileUtils.getInstance().readFileEncoded(path));
			message.a("file_path", (Object) path);
			// A copy of the picture is written under /YIMI/im/img/, while the packet carries the
			// original path.
			FileUtils.getInstance().writeStringToFile(sendPath, message.f("value").toString());

			String body = getString(R.string.im_msg_pic);
			try {
				message.setBody(new String(body.getBytes(), "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			sendMessage2(message);
		}
	}


	private void sendAction(String action) {
		// action must be a key of the action map; its mapped value becomes both the "value"
		// attribute and the body, tagged text/action.
		String actionValue = EmojiManager.getInstance().getActionMap().get(action);

		org.a.a.d.e message = new org.a.a.d.e();
		message.a("type", (Object) "text/action");
		message.a("value", (Object) actionValue);
		try {
			message.setBody(new String(actionValue.getBytes(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		sendMessage2(message);
	}

	/**
	 * Every user-sent message goes through here and is saved to history; only sendBody can skip
	 * saving.
	 */
	private void sendMessage2(org.a.a.d.e message) {
		sendPacket(message, true);
	}

	private void sendPacket(org.a.a.d.e message, boolean isSaveHistory) {
		// With network type 0 the message is dropped after a toast; callers such as
		// sendTextMessage leave their input in place in that case.
		if (DeviceInfo.getNetworkType(this.getApplicationContext()) == 0) {
			DialogUtils.showToast(getApplicationContext(), getResources().getString(R.string.net_invalidate));
		} else {
			// The packet ID is set before sending; the manager is fetched again from the
			// singleton, and a pending reconnection only starts checkConnection and drops this
			// message.
			message.setPacketID(message.l());
			imManager = XmppConnectionManager.getInstance();
			if (imManager.isNeedReconnection()) {
				checkConnection();
			} else {
				h_2 chatManager = imManager.getConnection(getApplicationContext()).r();
				if (chatSession == null) {
					chatSession = chatManager.a(jid, null);
				}
				// The selected emote is attached and cleared before the send attempt, so it is
				// used up even when sending fails.
				if (selectedEmote != null) {
					message.a("emoticon", (Object) EmojiManager.getInstance().getEmoticonMap().get(selectedEmote));
					faceToolsButton.setImageResource(R.drawable.im_face_tools);

					selectedEmote = null;
				}
				try {
					chatSession.sendMessage(message);

					// Only a successful send is saved, with direction 0 and the current chat type,
					// and is then posted to the handler to appear at the bottom of the list.
					if (isSaveHistory) {
						SessionHistory sessionHistory = ChatSessionManager.getInstance().buildSessionHistory(this.getApplicationContext(), contact.getName(),
								nickName, jid, message, 0, chatType);
						ChatSessionManager.getInstance().saveHistory(this.getApplicationContext(), sessionHistory);
						getHandler().sendMessage(getHandler().obtainMessage(MSG_ADD_SESSION, sessionHistory));
					}
				} catch (ak e) {
					e.printStackTrace();
					DialogUtils.showToast(getApplicationContext(), getString(R.string.error_connection));
				}
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {

		switch (msg.what) {
			// Adds a message at the end and scrolls to the bottom; a null list or null entry still
			// triggers the refresh.
			case MSG_ADD_SESSION:
				SessionHistory sessionHistory = (SessionHistory) msg.obj;

				if (history != null && sessionHistory != null)
					history.add(sessionHistory);
				this.refreshAdapter();
				break;
			// arg1 is the size of the prepended page, so selecting it keeps the previous top row
			// in view. An empty page turns pull-down refresh off because there is nothing older to
			// load.
			case MSG_LIST_LOADED:
				chatAdapter.notifyDataSetChanged();
				dismissConnectingDialog();

				listView.setSelection(msg.arg1);
				if (msg.arg1 > 0)
					listView.setPullRefreshEnable(true);
				else
					listView.setPullRefreshEnable(false);
				break;
		}

		// The base class handler runs after these cases for every message code.
		super.handlerMessage(msg);
	}

	private void registerChatCallback() {

		// While resumed, messages for this jid go straight to the list without a notification, and
		// messages for any other jid raise one; isChatOpen reports true only for this jid.
		ChatSessionManager.getInstance().setIChatCallBack(new ChatSessionManager.ChatCallBack() {

			@Override
			public void callBack(Object data) {
				SessionHistory sessionHistory = (SessionHistory) data;

				if (jid.equals(sessionHistory.getGroup_name())) {
					getHandler().sendMessage(getHandler().obtainMessage(MSG_ADD_SESSION, sessionHistory));
				} else
					NotificationHelper2.getInstance().notifyHistory(ImChatActivity.this, sessionHistory);
			}

			@Override
			public boolean isChatOpen(String currentJid) {
				return currentJid.equals(jid);
			}
		});
	}

	private void refreshAdapter() {
		chatAdapter.notifyDataSetChanged();
		// Selecting the row count scrolls the list to its end after each new message.
		listView.setSelection(chatAdapter.getCount());
	}

	// 控制输入框的显示状态(软键盘/语音键)
	private void showVideoInput() {
		// Returns to text input: the input shows and takes focus, the hold-to-talk button hides
		// and the toggle shows its voice icon.
		inputEdit.setVisibility(View.VISIBLE);
		inputEdit.requestFocus();

		videoPressButton.setVisibility(View.GONE);
		videoToggleButton.setImageResource(R.drawable.im_video);
	}

	private void hideVideoInput() {
		// INVISIBLE keeps the input's layout space while the hold-to-talk button shows; the face
		// panel and keyboard are also hidden.
		inputEdit.setVisibility(View.INVISIBLE);
		inputEdit.clearFocus();

		facePanel.setVisibility(View.GONE);
		videoPressButton.setVisibility(View.VISIBLE);
		videoToggleButton.setImageResource(R.drawable.im_txt);

		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				inputEdit.getWindowToken(), 0);
	}

	// 显示表情面板
	private void showFacePanel() {
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				inputEdit.getWindowToken(), 0);

		// The keyboard is hidden first so that it and the face panel are not both open.
		if (faceTabMode == DEFAULT_MODE)
			showEmotePanel();
		else
			showActionPanel();

		facePanel.setVisibility(View.VISIBLE);
	}

	private void showEmotePanel() {

		// Highlights the mood tab and un-highlights the action tab by swapping background, text
		// colour and left drawable; setBounds is needed because setCompoundDrawables uses the
		// drawable's bounds.
		moodTab.setBackgroundColor(getResources().getColor(R.color.msg_emote_select_bg));
		moodTabText.setTextColor(getResources().getColor(R.color.v3_white));
		Drawable top = getResources().getDrawable(R.drawable.im_chat_emote_select);
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		moodTabText.setCompoundDrawables(top, null, null, null);

		activityTab.setBackgroundColor(getResources().getColor(R.color.v3_white));
		activityTabText.setTextColor(getResources().getColor(R.color.msg_emote_select_bg));
		top = getResources().getDrawable(R.drawable.im_chat_action_unselect);
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		activityTabText.setCompoundDrawables(top, null, null, null);

		// Each call creates a new EmoteFaceView and attaches it to faceInfoLayout.
		emotePanel = new EmoteFaceView(this);
		emotePanel.attachTo(faceInfoLayout);
		emotePanel.setCallBack(new FaceView.ExpressionListener() {

			@Override
			public void update(String name) {
				selectedEmote = name;

				int resID = EmojiManager.getInstance().getEmoticonResId(selectedEmote);

				// Only names with a resource id above 0 are kept and shown on the face button;
				// other names clear the selection.
				if (resID > 0) {

					faceToolsButton.setImageResource(resID);
				} else
					selectedEmote = null;
			}
		});

		emotePanel.setClearEmoteListener(new EmoteFaceView.ClearEmoteListener() {

			@Override
			public void onClear() {
				faceToolsButton.setImageResource(R.drawable.im_face_tools);
				selectedEmote = null;
			}
		});
	}

	public void showActionPanel() {
		// Mirrors showEmotePanel: the action tab is highlighted and a new ActivityFaceView is
		// created on every call.
		moodTab.setBackgroundColor(getResources().getColor(R.color.v3_white));
		moodTabText.setTextColor(getResources().getColor(R.color.msg_emote_select_bg));
		Drawable top = getResources().getDrawable(R.drawable.im_chat_emote_unselect);
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		moodTabText.setCompoundDrawables(top, null, null, null);

		activityTab.setBackgroundColor(getResources().getColor(R.color.msg_emote_select_bg));
		activityTabText.setTextColor(getResources().getColor(R.color.v3_white));

		top = getResources().getDrawable(R.drawable.im_chat_action_select);
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		activityTabText.setCompoundDrawables(top, null, null, null);

		actionPanel = new ActivityFaceView(this);
		actionPanel.setCallBack(new FaceView.ExpressionListener() {

			@Override
			public void update(String name) {
				// Names containing "del" send a DEL key to the input, which removes one character
				// before the caret.
				if (name.contains("del")) {
					KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
					inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
				} else {
					// Other names are appended to the trimmed text as an [e]...[/e] tag holding
					// the name from its marker onward, so names are expected to contain that
					// marker. The text watcher then renders the tag as HTML.
					inputEdit.setText(inputEdit.getText().toString().trim() + "[e]" + name.substring(name.indexOf("yimi")) + "[/e]");
				}
			}
		});

		actionPanel.attachTo(faceInfoLayout);
	}

	// 显示Operate(图片上传）
	private void showOperatePopup(View anchor) {
		// Both popup items route to onClick with this activity as their listener.
		View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.im_popup_operate, null);

		view.findViewById(R.id.im_popup_camera).setOnClickListener(this);
		view.findViewById(R.id.im_popup_gallery).setOnClickListener(this);

		operateButton.setImageResource(R.drawable.im_operate_tools_popup);

		if (operatePopup != null && operatePopup.isShowing()) {
			operatePopup.dismiss();
		}
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		int width = anchor.getMeasuredWidth();
		int height = anchor.getMeasuredHeight();

		int xOffset = 0;
		int yOffset = 0;
		// The popup is measured unconstrained before it is shown, so that its size can place it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupWidth = view.getMeasuredWidth();
		int popupHeight = view.getMeasuredHeight();
		// The popup's right edge lines up with the anchor's measured width and its bottom with the
		// anchor's top. For example, an anchor 720 wide at y 1100 and a 200x300 popup give (520,
		// 800).
		xOffset = width - popupWidth - xOffset;
		yOffset = location[1] - popupHeight - yOffset;

		operatePopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A non-null background drawable lets the popup close on an outside touch or on Back.
		operatePopup.setBackgroundDrawable(new BitmapDrawable());
		operatePopup.setAnimationStyle(R.style.im_popup);
		operatePopup.setFocusable(true);
		operatePopup.setTouchable(true);
		operatePopup.update();
		operatePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, yOffset);
		operatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dismissing by any route restores the operate button icon that showOperatePopup
				// swapped.
				operateButton.setImageResource(R.drawable.im_operate_tools);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (recordingState == 1) {
			// A recorder is created once per press, writing to a newly generated file name under
			// the voice directory. If creation throws, voiceRecorder stays null, and the calls
			// below then fail inside the catch.
			if (voiceRecorder == null) {
				try {
					String basePath = FileUtils.getInstance().getExternalDirPath("/YIMI/im/voice/");
					String audioPath = basePath + FileUtils.getInstance().generateMediaFileName(".yimi");

					voiceRecorder = new VoiceRecorder(this, audioPath);
					voiceRecorder.setIOnRecordEndListener(new VoiceRecorder.RecordEndListener() {

						@Override
						public void update(String audioPath) {
							// The duration is read by preparing a temporary player on the new
							// file, in milliseconds divided by 1000.0; for example, 3500 ms is
							// formatted from 3.5. The player is released in finally even when
							// preparing fails.
							MediaPlayer mediaPlayer = new MediaPlayer();
							try {
								mediaPlayer.setDataSource(audioPath);
								mediaPlayer.prepare();

								sendVoice(audioPath, FormatDataUtils.formatNumber(mediaPlayer.getDuration() / 1000.0));
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								mediaPlayer.release();
							}

						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				int[] location = new int[2];
				videoPressButton.getLocationInWindow(location);
				int viewHeight = videoPressButton.getMeasuredHeight();
				int viewWidth = videoPressButton.getMeasuredWidth();
				int x = location[0];
				int y = location[1];

				// Hit tests use strict bounds against the voice button's window location and
				// measured size; recording starts only when ACTION_DOWN lands inside it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getY() > y && event.getY() < y + viewHeight && event.getX() > x && event.getX() < x + viewWidth) {
						videoPressButton.setBackgroundResource(R.drawable.msg_video_pressed_bg);
						videoPressButton.setTextColor(getResources().getColor(R.color.v3_white));
						voiceRecorder.startRecording();
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Moving inside keeps the pressed style with prompt 2, and moving outside
					// restores the default style with prompt 0.
					if (event.getY() > y && event.getY() < y + viewHeight && event.getX() > x && event.getX() < x + viewWidth) {
						voiceRecorder.showPromptDialog(2);
						videoPressButton.setBackgroundResource(R.drawable.msg_video_pressed_bg);
						videoPressButton.setTextColor(getResources().getColor(R.color.v3_white));
						videoPressButton.setText(getString(R.string.im_video_default));
					} else {
						voiceRecorder.showPromptDialog(0);
						videoPressButton.setBackgroundResource(R.drawable.msg_video_default_bg);
						videoPressButton.setTextColor(getResources().getColor(R.color.v3_text));
						videoPressButton.setText(getString(R.string.im_video_press));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					videoPressButton.setBackgroundResource(R.drawable.msg_video_default_bg);
					videoPressButton.setTextColor(getResources().getColor(R.color.v3_text));
					videoPressButton.setText(getString(R.string.im_video_press));
					// Releasing inside finishes the recording, whose end listener sends the voice
					// message; releasing outside stops it without sending.
					if (event.getY() > y && event.getY() < y + viewHeight && event.getX() > x && event.getX() < x + viewWidth) {
						voiceRecorder.finishRecording();
					} else {
						voiceRecorder.stopIfRecording();
					}
					// The recorder and the state are reset so that the next press starts a new
					// recorder and a new file.
					voiceRecorder = null;
					recordingState = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onTouchEvent(event);
	}

	private void reportUser() {
		String reported_id = null;
		if (UserManager.getInstance().hasLoginInfo(this)) {
			// The report target is looked up by the jid with its domain stripped; if no stored
			// user matches, reported_id is passed as null.
			ImYimiUser im_yimi_user = ImUserStore.getInstance().getUser(getApplicationContext(),
					ContactManager.getInstance().stripDomain(jid));
			if (im_yimi_user != null) {
				reported_id = im_yimi_user.getAccount();
			}
			Bundle bundle = new Bundle();
			bundle.putString("reported_id", reported_id);
			startOtherActivity(MicunJubaoActivity.class, bundle);
		} else {
			// After login, a RESULT_OK for REQUEST_JUBAO_LOGIN calls this method again.
			startOtherActivity(LoginActivity.class, null, REQUEST_JUBAO_LOGIN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
			// Volume keys always adjust the music stream, with UI and sound, and return true so
			// that default key handling does not run; audioManager is fetched lazily once.
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (null == audioManager)
				{
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (null == audioManager)
				{
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The popup is dismissed before the camera or picker starts; their results come back
			// through onActivityResult.
			case R.id.im_popup_camera:
				if (operatePopup != null && operatePopup.isShowing()) {
					operatePopup.dismiss();
				}
				PhotoUtils.getInstance().startActionCamera(this);
				break;
			case R.id.im_popup_gallery:
				if (operatePopup != null && operatePopup.isShowing()) {
					operatePopup.dismiss();
				}
				PhotoUtils.getInstance().startImagePick(this);
				break;
			case R.id.include_title_btn_left:
				finish();
				break;
			case R.id.include_title_txt_right:
				reportUser();
				break;
			case R.id.im_popup_video_txt:
				if (operatePopup != null && operatePopup.isShowing()) {
					operatePopup.dismiss();
				}

				// The hold-to-talk button's visibility decides the direction: when it is GONE the
				// view switches to voice input, otherwise back to text.
				if (videoPressButton.getVisibility() == View.GONE)
					hideVideoInput();
				else
					showVideoInput();
				break;
			case R.id.im_face_tools:
				// The face tools button toggles the panel, hiding it when it is visible and
				// opening it with the keyboard hidden otherwise.
				if (facePanel.getVisibility() == View.VISIBLE)
					facePanel.setVisibility(View.GONE);
				else
					showFacePanel();
				break;
			case R.id.im_operate_tools:
				showOperatePopup(findViewById(R.id.operate));
				break;
			case R.id.im_send_txt_btn:
				sendTextMessage();
				break;
			case R.id.im_mood:
				showEmotePanel();
				break;
			case R.id.im_activity:
				showActionPanel();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Result 1 takes the picture path from PhotoUtils; a nonzero EXIF rotation is
				// applied, and the file is overwritten at quality 100 before it is sent. A failed
				// save is only logged, and the image is still sent.
				case 1:
					String path = PhotoUtils.getInstance().getProtraitPath();
					int rotate = PhotoUtils.getInstance().getExifRotation(path);
					if (rotate != 0) {
						Bitmap bitmap = PhotoUtils.getInstance().loadBitmapForScreen(getApplicationContext(), path);
						if (bitmap != null) {
							Bitmap rotateBmp = PhotoUtils.getInstance().rotateBitmap(rotate, bitmap);
							try {
								PhotoUtils.getInstance().saveBitmapToFile(getApplicationContext(), path, rotateBmp, 100);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					sendImage(PhotoUtils.getInstance().getProtraitPath());
					break;
				case 2:
					// Result 2 clears the bitmap cache, then sends each returned image path in
					// list order; a missing list sends nothing.
					BitmapCache.getInstance().clearAll();
					ArrayList<ImageItem> imageItems = data.<ImageItem>getParcelableArrayListExtra("RESULT_DATA");
					if (imageItems != null) {
						for (ImageItem item : imageItems) {
							sendImage(item.getImagePath());
						}
					}
					break;
				case REQUEST_LOGIN:
					// onCreate skipped loadIntent while logged out, so a successful login loads
					// the chat now.
					loadIntent(getIntent());
					break;
				case REQUEST_JUBAO_LOGIN:
					reportUser();
					break;
			}
		} else {
			// Cancelling login or the first profile update closes the chat; other cancelled
			// results are ignored.
			if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_FIRST_UPDATE) {
				finish();
			}
		}
	}
}
