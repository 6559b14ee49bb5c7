/*
 * Lets the signed-in user write and publish a short post with emoji, up to six photos and linked
 * contact names, optionally forwarding an existing item. onCreate builds the photo list, reads the
 * intent extras and wires the views, then restores any saved draft and forwarded content; onResume
 * first sends the user to login or profile completion when needed. While the user types, a text
 * watcher converts emoji and searches a contact index for the fragment after cursorPos, showing
 * matches as chips; tapping a chip swaps the fragment for the name and records a name-to-anchor
 * pair in linkPairs. On send, the text goes through escapeInput, which turns recorded names into
 * anchors, and publish posts it with the photo files, reporting back through commit.
 */
package com.iss.yimi.activity.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.text.NameValidator;
import com.google.gson.JsonObject;
import com.iss.mikejz.R;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.view.FaceView;
import com.iss.yimi.activity.msg.view.SimpleEmoteFaceView;
import com.iss.yimi.activity.service.adapter.PhotoAdapter;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.activity.service.request.ContactIndexCache;
import com.iss.yimi.activity.service.utils.DraftStore;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.City;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.model.User;
import com.iss.yimi.module.CallBackActivity;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.FileNameUtil;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.RegionLookup;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.FixGridLayout;
import com.iss.yimi.view.KeyboardLinearLayout;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.widget.gridview.MyGridview;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.android.core.AppLogger;
import com.pelvano.android.core.ToastUtil;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;

import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 咪村发表界面
 * 
 */
public class MicunPubActivity extends CallBackActivity implements OnClickListener {

	public static final String TAG = MicunPubActivity.class.getSimpleName();
	// 参数 itemModel 表示传进来的麦村item
	public static String ITEM_MODEL_KEY = "micun_item_model";
	public static String TITLE_KEY = "title";
	private final String imageListKey = "image_list";
	// 最大上传图片数量
	private static final int MAX_PHOTOS = 6;
	/**
	 * Keeps one empty Photo at the end as the add cell; real photos are inserted before it, so the
	 * number of chosen photos is size() - 1.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	private PopupMenu patchMenu = null;
	private String tagId;
	private ImageView faceInputButton = null;
	private LinearLayout faceInfoLayout = null;
	private SimpleEmoteFaceView emoteView = null;
	private MiCunItemModel itemModel = null;

	/**
	 * Request codes for the login, profile and mobile-verification screens started from here; a
	 * cancelled login or profile result finishes this screen, while a returning verification
	 * reloads the saved draft.
	 */
	private static final int REQUEST_LOGIN = 20000;
	private static final int REQUEST_UPDATE_INFO = 20001;
	public static final int REQUEST_VERIFY_MOBILE = 20002;

	private EditText contentEdit;
	private EditText contentTextEdit;
	private TextView contentPrompt;
	private MyGridview photoGrid;
	private PhotoAdapter photoAdapter;
	private KeyboardLinearLayout keyboardRoot;
	/**
	 * Pixel size used when emoji are rendered as images; onCreate replaces it with the
	 * v3_emoji_width_height dimension.
	 */
	private int emojiSize = 60;
	/**
	 * Text from cursorPos to the end, the fragment last sent to the contact search.
	 */
	public String pendingInput = "";

	private LinearLayout patchLayout;
	private ImageView patchCloseView;
	/**
	 * Extra top padding, added to the fifty-padding dimension, applied to the suggestion layer
	 * each time it is shown.
	 */
	public static int patchOffset = 0;
	/**
	 * Current contact-search hits; each map is read for nick_name, city_id and pid when chips are
	 * built.
	 */
	public ArrayList<HashMap<String, Object>> patchResults = new ArrayList<HashMap<String, Object>>();
	private FixGridLayout fixGridLayout; // 补丁项容器

	/**
	 * Start of the fragment being matched against contacts; it is pulled back to an edit's start
	 * before the change, then clamped or advanced after it.
	 */
	public int cursorPos = 0; // 光标位置
	/**
	 * Net character change of the last edit: after minus count, taken in beforeTextChanged.
	 */
	public int inputDelta = 0;
	/**
	 * Set from the search when the fragment matched; a chip click then keeps only the text before
	 * cursorPos instead of the whole text.
	 */
	public boolean hasPatchMatch = false;
	/**
	 * When false, beforeTextChanged and afterTextChanged skip their contact-search work;
	 * afterTextChanged sets it back to true when its pass completes, and code that rewrites the
	 * text clears it first so its own edit is not searched.
	 */
	public boolean watchingText = true;

	/**
	 * Each entry is a two-element list: a display name and the anchor markup that replaces it;
	 * linkifyText applies them, while restoreDraft and chip clicks add to them, skipping names
	 * already present.
	 */
	public List<List<String>> linkPairs = new ArrayList<List<String>>();
	public List<List<String>> linkHistory = new ArrayList<List<String>>();

	public Context activityContext = null;

	/**
	 * City of the current location, passed with each contact search; stays empty when no city is
	 * found.
	 */
	public String cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_micun_pub_activity);

		activityContext = this;

		EmojiManager.getInstance().init(this.getApplicationContext());

		// Runs before the views are built, so the list already holds its add-cell placeholder when
		// the adapter is attached.
		initPhotoList();
		// 获取麦村Item
		try {
			// getExtras() gives null when the intent carries no extras; the caught
			// NullPointerException then leaves itemModel null, meaning nothing is being forwarded.
			itemModel = (MiCunItemModel) getIntent().getExtras().getSerializable(ITEM_MODEL_KEY);
		} catch (NullPointerException e) {
			itemModel = null;
		}

		// A saved tag id takes precedence over the intent's, so it survives recreation; publish
		// sends tag_id only when one was found.
		if (savedInstanceState != null) {
			tagId = savedInstanceState.getString("tag_id");
		} else {
			Intent intent = getIntent();
			if (intent != null && intent.getExtras() != null) {
				tagId = intent.getExtras().getString("tag_id");
			}
		}

		setupTitleBar();

		// 加载布局信息
		initViews();

		emojiSize = getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height);

		// 获得城市ID
		City city = LocationHelper.getInstance().findCity(this.getApplicationContext());
		if (city != null) {
			this.cityId = city.getCityID();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, not only on create: without login the user goes to
		// LoginActivity, and with an incomplete profile to FirstUpdateInfoActivity; both are
		// started for a result so that a cancel finishes this screen.
		if (!UserManager.getInstance().hasLoginInfo(this.getApplicationContext())) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		} else if (UserManager.getInstance().isProfileIncomplete(this.getApplicationContext(), false)) {
			Bundle bundle = new Bundle();

			User user = UserManager.getInstance().loadUser(this.getApplicationContext());

			// Type 1 plus the current nick and avatar prefill the profile screen.
			bundle.putInt("type", 1);
			bundle.putString("nick", user.getNick_name());
			bundle.putString("avatar", user.getAvatar());

			startOtherActivity(FirstUpdateInfoActivity.class, bundle, REQUEST_UPDATE_INFO);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (this.patchResults != null)
			this.patchResults.clear();

		if (this.linkPairs != null) {
			this.linkPairs.clear();
		}

		if (this.linkHistory != null) {
			this.linkHistory.clear();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The saved list includes the trailing placeholder, so restoring it replaces the list
		// wholesale.
		outState.putParcelableArrayList(this.imageListKey, this.photos);
		// The camera's crop Uri and file path live in the PhotoUtils singleton; saving them lets a
		// camera result delivered after recreation still find the picture.
		if (PhotoUtils.getInstance().getCropUri() != null) {
			outState.putString("uri", PhotoUtils.getInstance().getCropUri().toString());
			outState.putString("path", PhotoUtils.getInstance().getProtraitPath());
		}
		outState.putString("content", contentEdit.getText().toString());
		outState.putString("tag_id", tagId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		try {
			if (savedInstanceState.containsKey("uri")) {
				PhotoUtils.getInstance().setCropUri(Uri.parse(savedInstanceState.getString("uri")));
			}

			if (savedInstanceState.containsKey("path")) {
				PhotoUtils.getInstance().setProtraitPath(savedInstanceState.getString("path"));
				if (savedInstanceState.getString("path") != null) {
					PhotoUtils.getInstance().setProtraitFile(new File(savedInstanceState.getString("path")));
				}
			}

			contentEdit.setText(EmojiManager.getInstance().parseText(getApplicationContext(),
					savedInstanceState.getString("content")));

			// Replaces the list built in onCreate, placeholder included, with the saved one; any
			// failure in these steps is only printed and the remaining steps are skipped.
			ArrayList<Photo> list = savedInstanceState.getParcelableArrayList(imageListKey);
			photos.clear();
			photos.addAll(0, list);// 状态恢复
			// initViews normally creates the adapter already; this branch covers the case where it
			// is still missing.
			if (photoAdapter == null) {
				photoAdapter = new PhotoAdapter(this, photos, MAX_PHOTOS,
						new PhotoAdapter.DeleteListener() {

							@Override
							public void onDel(Photo photo) {
								photos.remove(photo);
								photoAdapter.notifyDataSetChanged();
							}
						});
				photoGrid.setAdapter(photoAdapter);
			}
			photoAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches no child view consumed, such as taps on empty space; returning
		// false leaves the event unhandled.
		hideKeyboardAndFace();

		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setupTitleBar() {
		String title = this.getString(R.string.service_micun_talk);
		// Falls back to the default talk title when the extras or the title extra are absent or
		// empty.
		try {
			title = this.getIntent().getExtras().getString(TITLE_KEY);
		} catch (NullPointerException e) {
			// ignore
		}
		this.setTitle(StringUtils.isEmptyString(title) ? this
				.getString(R.string.service_micun_talk) : title);
		this.setBtnLeft(R.drawable.btn_back, this);
		this.setOperateTxt(this.getString(R.string.service_micun_send), this);
		this.setOperateTxtEnable(false); // 发送按钮不可点;只有当用户输入信息时才激活
		((TextView)findViewById(R.id.include_title_operate_txt)).setTextColor(getResources().getColor(R.color.v3_prompt));
	}

	private void initViews() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		contentEdit = (EditText) findViewById(R.id.service_micun_content);
		contentTextEdit = (EditText) findViewById(R.id.service_micun_content_text);
		contentPrompt = (TextView) findViewById(R.id.service_micun_content_prompt);
		photoGrid = (MyGridview) findViewById(R.id.service_micun_photos);
		keyboardRoot = (KeyboardLinearLayout) findViewById(R.id.service_micun_root);
		faceInfoLayout = (LinearLayout) findViewById(R.id.service_micun_face_info);
		faceInputButton = (ImageView) findViewById(R.id.service_micun_face_input);

		patchLayout = (LinearLayout) findViewById(R.id.patch_qiye);
		patchCloseView = (ImageView) findViewById(R.id.patch_result_close);

		fixGridLayout = (FixGridLayout) findViewById(R.id.fix_grid_layout);

		// The suggestion grid gets screen-wide cells and a layout width of the screen minus the
		// thirty-padding on each side; a 1080-pixel screen with that dimension at 45 pixels gives
		// 990.
		int cellWidth = metric.widthPixels;
		int cellHeight = getResources().getDimensionPixelSize(R.dimen.v3_padding_seventy); // 每项的高度
		int cellVSpace = getResources().getDimensionPixelSize(R.dimen.v3_padding_five);
		int cellHSpace = getResources().getDimensionPixelSize(R.dimen.v3_padding_thirty);
		int layoutPadding = getResources().getDimensionPixelSize(R.dimen.v3_padding_thirty);
		fixGridLayout.setmCellHeight(cellHeight);
		fixGridLayout.setmCellWidth(cellWidth);
		fixGridLayout.setVerticalSpace(cellVSpace);
		fixGridLayout.setHorizontalSpace(cellHSpace);
		fixGridLayout.setLayoutWidth(cellWidth - layoutPadding * 2);

		patchCloseView.setOnClickListener(this);

		contentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入内容为空时
				if (s == null|| s.equals("")) {
					// On empty text there is nothing to match, so cursorPos restarts at 0, the
					// chips are removed and the preview is cleared.
					watchingText = false;

					cursorPos = 0;

					// 关闭问题列表,即可
					fixGridLayout.removeAllViews();

					// 更新预处理文本框
					updatePatchPreview();

					// 不进行处理了
					return;
				}

				// Only the characters just inserted, s[start, start+count), are checked for emoji
				// codes; for a plain deletion count is 0 and this is the empty string.
				String theCurrentInputStr = s.toString().substring(start,start + count);
				// 转换新输入内容中的表情
				String theConvertedInputStr = EmojiParser.getInstance(MicunPubActivity.this).convert(theCurrentInputStr);

				// When conversion changed the inserted part, the whole text is rebuilt: recorded
				// names are turned back into anchors by linkifyText, the raw insert is replaced by
				// its converted form, and the result is rendered again with emoji images.
				// watchingText is cleared first so the rewrite does not start a contact search.
				if (!theCurrentInputStr.equals(theConvertedInputStr)) {
					watchingText = false;

					// 把连接附加进去
					String theOldContent = linkifyText(s.toString());

					// 对内容进行修复
					theOldContent = theOldContent.replace(theCurrentInputStr, theConvertedInputStr);
					// 显示emoji
					theOldContent = EmojiParser2.toDisplayText(getApplicationContext(), theOldContent);
					// Replacing the text fires this watcher again; the cursor is then moved to the
					// end.
					contentEdit.setText(EmojiManager.getInstance().getExpressionString(
						getApplicationContext(), theOldContent, emojiSize));

					// 光标位置后移
					contentEdit.setSelection(contentEdit.length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 如果监听,那么现在就开始处理
				if (watchingText) {
					// 就刚才修改的数据的后一位的位置上
					if (start < s.toString().length() || count > 0 && after > 0) {
						// When the edit starts before the end of the text, or replaces characters
						// with others, cursorPos is pulled back to the edit's start if it lay
						// beyond it, so the fragment covers the changed characters.
						cursorPos = cursorPos < start ? cursorPos : start;
					}
					// Typing one character gives 1, deleting one gives -1, pasting three
					// characters over nothing gives 3.
					inputDelta = after - count;
				}
			}

			public void afterTextChanged(Editable s) {
				try {
					// 如果监听,那么现在就可以开始处理了
					boolean theLoop = watchingText;
					// Repeats the search on a narrowing fragment until a match is found or the
					// fragment can shrink no further; theLoop is a local copy, so clearing
					// watchingText inside the pass does not stop it.
					while (theLoop) { // 使用循环实现

						// 如果有内容,那么就先清除
						if (patchResults != null && patchResults.size() > 0) {
							patchResults.clear();
							ShowPatchResult(patchResults);
						}

						// 当前光标在光标后的最后一串字符串
						cursorPos = contentEdit.getText().toString().length() < cursorPos ? contentEdit
								.getText().toString().length()
								: cursorPos;

						// cursorPos was just clamped to the text length, so substring cannot
						// overflow after a deletion.
						pendingInput = contentEdit.getText().toString().substring(cursorPos);

						// 如果是单个字符
						if (pendingInput.length() == 1 && !NameValidator.isValid(pendingInput)) {
							// A single character that NameValidator rejects cannot begin a name,
							// so the fragment start jumps to the end and the next keystroke begins
							// a new fragment.
							cursorPos = contentEdit.getText().toString().length();
							theLoop = false;
							continue;
						}

						// 如果有 之前的字符
						if (pendingInput.length() > 0) {
							hasPatchMatch = false;

							// Hits are appended to patchResults, which was emptied at the top of
							// this pass.
							patchResults.addAll(ContactIndexCache.getInstance().search(pendingInput,
									cityId));

							// When the fragment did not match, the block below moves cursorPos to
							// length - inputDelta, or to the end if cursorPos + inputDelta already
							// reaches it, and repeats only for multi-character edits. Trace: text
							// length 10, cursorPos 0, a paste with inputDelta 3 tries the whole
							// text, then the last 3 characters from 7, then cursorPos 10 gives an
							// empty fragment and the loop ends.
							hasPatchMatch = ContactIndexCache.getInstance().isPatch();

							// 添加到展示列表中!
							if (patchResults != null && patchResults.size() > 0) {
								ShowPatchResult(patchResults);
							} else {
								patchLayout.setVisibility(View.GONE);
							}

							// 如果没有匹配项
							if (!hasPatchMatch) {
								// 缩小光标
								cursorPos = cursorPos + inputDelta < contentEdit.getText().toString()
										.length() ? contentEdit.getText().toString().length()
										- inputDelta : contentEdit.getText().toString().length();

								// 如果字符串过短,则退出循环
								theLoop = inputDelta > 1;

								// 重置标记
								hasPatchMatch = false;

								continue;
							}
						}

						// Reached after a match or with an empty fragment, ending the loop.
						theLoop = false;
					}

					watchingText = true;
				} catch (Exception e) {
					e.printStackTrace();
					// On any error the fragment restarts at the last character.
					cursorPos = contentEdit.getText().toString().length() - 1;
				}
				// The send button is enabled and turned green only while the field holds text.
				if(s.toString().length()>0){
					((TextView)findViewById(R.id.include_title_operate_txt)).setTextColor(getResources().getColor(R.color.v3_green));
					setOperateTxtEnable(true); // 发送按钮可点
				}else{
					((TextView)findViewById(R.id.include_title_operate_txt)).setTextColor(getResources().getColor(R.color.v3_prompt));
					setOperateTxtEnable(false); // 发送按钮不可点
				}
			}
		});

		keyboardRoot.setOnKeyBoardChangeListener(new KeyboardLinearLayout.KeyboardStateListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				// For keyboard state -2 the emote bar is hidden unless the emoji panel is showing.
				case -2:
					if (faceInfoLayout.getVisibility() == View.GONE) {
						findViewById(R.id.service_micun_emote).setVisibility(View.GONE);
					}
					break;
				}
			}
		});

		// restoreDraft clears watchingText before setting the text, so the restored draft is not
		// searched.
		restoreDraft();
		photoAdapter = new PhotoAdapter(this, photos, MAX_PHOTOS, new PhotoAdapter.DeleteListener() {

			@Override
			public void onDel(Photo photo) {
				photos.remove(photo);
				photoAdapter.notifyDataSetChanged();
			}
		});
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyboardAndFace();
				// The last cell is the add cell and opens the album/camera menu; any other cell
				// opens PicActivity on the photo paths.
				if ((position == photoAdapter.getCount() - 1) && photoAdapter.getCount() <= MAX_PHOTOS) {
					String[] source = new String[] { getString(R.string.myinfo_erweima_card_from_album),
							getString(R.string.myinfo_erweima_card_from_camera) };
					showPhotoSourceMenu(view, source);
				} else {
					try {
						// 显示指定的
						ArrayList<String> pathList = new ArrayList<String>();
						// 同样需要对图片进行特殊处理
						for (Photo p : photos) {
							// Each photo contributes its full image path, else its thumbnail path;
							// a photo with neither is left out.
							if (TextUtils.isEmpty(p.getImg())) {
								if (!TextUtils.isEmpty(p.getThumbnail_img())) {
									pathList.add(p.getThumbnail_img());
								}
							} else {
								pathList.add(p.getImg());
							}
						}

						Intent i = new Intent(MicunPubActivity.this, PicActivity.class);
						i.putStringArrayListExtra("pics", pathList);
						// The tapped grid position is passed as the start index, with save set to
						// false.
						i.putExtra("index", position);
						i.putExtra("save", false);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		faceInputButton.setOnClickListener(this);

		loadForwardContent();
	}

	// 把存储的草稿取回来:
	// 1st: 把草稿中的数据取出，并且写进输入框去
	// 2nd: 把已经链接的名取出
	public void restoreDraft() {
		// Does nothing when no draft is stored; otherwise the draft is removed from storage once
		// read, so it is restored only once.
		if (!DraftStore.getDraft(this).equals("")) {

			String theDraft = DraftStore.getDraft(this);
			DraftStore.clear(this);

			watchingText = false;

			String theDisplayDraft = EmojiParser2.toDisplayText(
				this.getApplicationContext(), theDraft.toString());
			this.contentEdit.setText(EmojiManager.getInstance().getExpressionString(
				getApplicationContext(), theDisplayDraft, this.emojiSize));

			this.contentEdit.setSelection(this.contentEdit.getText().toString().length());

			int cursor = 0; // 当前光标位置
			while (true) {

				// 如果找不到a属性的合理配对
				if (theDraft.indexOf("</a>", cursor) == -1)
					break;

				// For each "<a ...>name</a>" the name is the text between the first '>' after "<a"
				// and "</a>", and the pair stored is that name with the whole anchor; from "hi <a
				// href='x'>Ann</a>" it records Ann with "<a href='x'>Ann</a>".
				int pidAnchorBegin = theDraft.indexOf("<a", cursor);
				int pidAnchorBeginName = theDraft.indexOf(">", pidAnchorBegin)+1;
				int pidAnchorEnd = theDraft.indexOf("</a>", cursor);
				String pidName = theDraft.substring(pidAnchorBeginName, pidAnchorEnd);
				// 需要把结束符也包含进去
				String pidAnchor = theDraft.substring(pidAnchorBegin, pidAnchorEnd+"</a>".length());

				// 如果已经存在同名节点,则不做处理
				boolean theNotExists = true;
				for (int i = 0; i < this.linkPairs.size(); i++) {

					if (this.linkPairs.get(i).get(0).equals(pidName)) {

						theNotExists = false;
					}
				}

				// 把当前匹配的数据值包起来;
				if (theNotExists == true) {
					List<String> ll = new ArrayList<String>();
					ll.add(pidName);
					ll.add(pidAnchor);
					linkPairs.add(ll);
				}

				// 光标位置往下挪动一下
				// 这里使用的是尾部同搜索字串的定位
				cursor = pidAnchorEnd + "</a>".length();
			}
		}
	}

	/**
	 * The non-empty branch only appends chips; the empty branch removes them and clears the
	 * preview, which afterTextChanged triggers by emptying patchResults before a new search.
	 */
	public void ShowPatchResult(ArrayList<HashMap<String, Object>> result) {

		if (result != null && result.size() != 0) {

			// 更新预处理文本框
			updatePatchPreview();

			for (int i = 0; i < result.size(); i++) {

				final HashMap<String, Object> entry = result.get(i);

				// 显示昵称及所在城市
				StringBuilder theLabel = new StringBuilder((String) entry.get("nick_name"));

				// Each chip reads "nick·city"; a city name longer than two characters drops its 市
				// characters, while a two-character name keeps them.
				City city = RegionLookup.getInstance()
						.findCityById((String) entry.get("city_id"));
				if (city != null) {
					String cityStr = city.getCity();
					if (cityStr.length() > 2) {
						cityStr = cityStr.replace("市", "");
					}
					theLabel.append("·");
					theLabel.append(cityStr);
				}

				final String label = theLabel.toString();

				TextView tx = new TextView(this);

				int itemCellHeight = getResources().getDimensionPixelSize(R.dimen.v3_padding_seventy); // 每项的高度
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, itemCellHeight);
				tx.setLayoutParams(lp);
				tx.setText(label);
				tx.setGravity(Gravity.CENTER);
				tx.setTextSize(15);
				tx.setTextColor(0xffffffff);
				tx.setSingleLine();
				tx.setBackgroundResource(R.drawable.v4_patch_item_bg);
				tx.setClickable(true);

				tx.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// 当修补项目被点击后 把不需要的内容剔除掉 !
						// 隐藏浮层，并修复文本
						watchingText = false;

						String currentContent = contentEdit.getText().toString();
						String theDestContent = label;

						final int patchType = 1; // 以个人的形式
						boolean theNotExists = true;
						for (int i = 0; i < linkPairs.size(); i++) {

							if (linkPairs.get(i).get(0).equals(theDestContent)) {
								theNotExists = false;
							}
						}

						// 记录名字与对应的链接
						if (theNotExists == true) {
							// The anchor's href holds a JSON object with type "1", the contact's
							// pid as id and the label as nick_name, e.g. <a
							// href='{"type":"1","id":"42","nick_name":"Ann"}'>Ann</a>; it is
							// recorded only if the label has no pair yet.
							JsonObject theCurrent = new JsonObject();
							theCurrent.addProperty("type", patchType + "");
							theCurrent.addProperty("id", (String) entry.get("pid"));
							theCurrent.addProperty("nick_name", theDestContent);

							String theAnchor = "<a href='" + theCurrent.toString() + "'>"
									+ theDestContent + "</a>";

							List<String> la = new ArrayList<String>();
							la.add(theDestContent);
							la.add(theAnchor);
							linkPairs.add(la);
						}

						// 判断是否有字符串前部 , 有就取出 , 作为前部字符串
						String theFrontContent = hasPatchMatch ? contentEdit
								.getText()
								.toString()
								.substring(0, cursorPos) : contentEdit.getText().toString();
						// With a match, the typed fragment after cursorPos is dropped and the
						// label takes its place; without one, the label is appended to the full
						// text. The result is then linked, emoji-converted after trimming, and
						// rendered.
						String theNewContent = theFrontContent + theDestContent;

						theNewContent = linkifyText(theNewContent);

						theNewContent = EmojiParser.getInstance(MicunPubActivity.this).convert(
								theNewContent.trim());

						int theEmoteHeightWidth = getResources().getDimensionPixelSize(
								R.dimen.v3_emoji_width_height);
						// 重置输入内容
						contentEdit.setText(EmojiManager.getInstance().getExpressionString(
								MicunPubActivity.this,
								EmojiParser2.toDisplayText(MicunPubActivity.this, theNewContent),
								theEmoteHeightWidth));

						// The fragment restarts at the new end of the text, and the chips and
						// preview are cleared.
						hasPatchMatch = false;
						cursorPos = contentEdit.getText().toString().length();
						contentEdit.setSelection(cursorPos);

						// 其他操作
						clearPatchResults();
						patchLayout.setVisibility(View.GONE);
					}
				});

				// Once the grid reports more lines than its maximum, no further chips are added;
				// the chip that crossed the limit stays in the grid.
				fixGridLayout.addView(tx);

				// 超过最大行数时截断
				if (fixGridLayout.getLineCount() > fixGridLayout.getMaxCount()) {
					break;
				}
			}

			// 延迟显示补丁浮层
			final Timer timer = new Timer();
			// The layer is shown after 50 ms on the UI thread, since a TimerTask runs on the
			// timer's own thread, and the one-shot timer is then cancelled. The 200 ms scale-in
			// from the centre plays only when the layer was hidden; otherwise only the top padding
			// is refreshed.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 显示处理
							if (patchLayout.getVisibility() == View.GONE) {
								patchLayout.setVisibility(View.VISIBLE);
								Animation theAnimation = new ScaleAnimation(0, 1, 0, 1,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f); // 以中心为基点展开
								theAnimation.setDuration(200);
								patchLayout.setAnimation(theAnimation);
							}

							int theTopPadding = getResources().getDimensionPixelSize(
									R.dimen.v3_padding_fifty)
									+ patchOffset;
							patchLayout.setPadding(0, theTopPadding, 0, 0); // 设置顶部Padding
						}
					});
					timer.cancel();
				}
			}, 50);
		} else {
			fixGridLayout.removeAllViews();

			// 更新预处理文本框
			updatePatchPreview();
		}
	}

	/**
	 * Fills contentTextEdit only while there are hits and text after cursorPos, passing the
	 * fragment length to EmojiParser2.toPreviewText; otherwise the preview is emptied.
	 */
	public void updatePatchPreview() {
		try {
			if (contentEdit.length() > cursorPos && patchResults != null && patchResults.size() > 0) {
				watchingText = false;
				String cont = contentEdit.getText().toString(); // 输入框内容
				// pos is the fragment length counted from the end: text length 8 with cursorPos 5
				// gives 3.
				int pos = cont.length() - cursorPos;
				cont = escapeInput(cont);
				cont = EmojiParser.getInstance(MicunPubActivity.this).convert(cont);
				cont = EmojiParser2.toPreviewText(MicunPubActivity.this, cont, pos);
				contentTextEdit.setText(EmojiManager.getInstance().getExpressionString(MicunPubActivity.this, cont, emojiSize));
				contentTextEdit.setSelection(contentTextEdit.length());
			} else {
				contentTextEdit.setText("");
			}

			// The main field's cursor moves to the end in both branches, even when only the
			// preview is cleared.
			contentEdit.setSelection(contentEdit.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escapes angle brackets first, so the anchors inserted afterwards are the only raw tags, then
	 * replaces every occurrence of each recorded name with its anchor in list order.
	 */
	public String linkifyText(String text) {

		// Replace any html tags
		text = text.replace("<", "&lt;").replace(">", "&gt;");

		for (int i = 0; i < this.linkPairs.size(); i++) {

			text = text.replace(this.linkPairs.get(i).get(0), this.linkPairs.get(i)
					.get(1));
		}

		return text;
	}

	/**
	 * Empties the hits and lets ShowPatchResult clear the chips and preview; hidePatchResults also
	 * hides the layer.
	 */
	public void clearPatchResults() {
		this.patchResults.clear();
		ShowPatchResult(this.patchResults);
	}

	public void hidePatchResults() {
		clearPatchResults();
		patchLayout.setVisibility(View.GONE);
	}

	/**
	 * For a forwarded item, the field is prefilled with a forward line naming the author through
	 * ContactManager, followed by the original content, and each photo is added from the local
	 * image-cache path named by the hash of its thumbnail value.
	 */
	private void loadForwardContent() {
		if (itemModel != null) {
			String accountId = itemModel.getAccount();
			String name = itemModel.getUsername();
			String displayName = ContactManager.getInstance().getDisplayName(accountId,
					name);
			String content = "转发" + displayName + ":\n" + itemModel.getContent();
			content = EmojiParser2.toDisplayText(getApplicationContext(), content);
			contentEdit.setText(EmojiManager.getInstance().getExpressionString(getApplicationContext(), content,
					emojiSize));
			// 加载预览图
			List<Photo> photoList = itemModel.getPhoto_list();
			if (photoList != null && photoList.size() > 0) {
				int SIZE = photoList.size();
				for (int i = 0; i < SIZE; i++) {
					Photo p = photoList.get(i);
					if (p != null) {
						addPhoto(FileUtils.getInstance().getDirPath(this, "/YIMI/cache/img/")
								+ FileUtils.getInstance().hashName(p.getThumbnail_img()));
					}
				}
			}
		}
	}

	/**
	 * Hides the soft keyboard, the emoji panel and the emote bar together.
	 */
	private void hideKeyboardAndFace() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0); // 强制隐藏键盘
		faceInfoLayout.setVisibility(View.GONE);
		findViewById(R.id.service_micun_emote).setVisibility(View.GONE);
	}

	/**
	 * The argument is true when the emoji panel is showing: the panel is then swapped for the
	 * keyboard; otherwise the keyboard is hidden and the panel shown. The emote bar is made
	 * visible either way.
	 */
	private void toggleFaceInput(boolean isFaceToShow) {
		findViewById(R.id.service_micun_emote).setVisibility(View.VISIBLE);
		if (isFaceToShow) {
			faceInputButton.setImageResource(R.drawable.im_face_tools);
			faceInfoLayout.setVisibility(View.GONE);
			contentEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) contentEdit.getContext().getSystemService(
				INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
		} else {
			faceInputButton.setImageResource(R.drawable.im_txt);
			faceInfoLayout.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0); // 强制隐藏键盘
			initEmoteKeyboard();
		}
	}

	/**
	 * Builds the emoji view once and attaches it to the panel; later calls reuse it.
	 */
	private void initEmoteKeyboard() {
		if (emoteView == null) {
			emoteView = new SimpleEmoteFaceView(this);
			emoteView.attachTo(faceInfoLayout);
			emoteView.setCallBack(new FaceView.ExpressionListener() {

				public void update(String emote) {
					// The delete key acts as a backspace, as in the chat's own panel.
					if (emote.endsWith("del")) {
						// A key ending in "del" sends one delete key press to the field instead of
						// inserting text.
						contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						return;
					}
					// The emoji's key text is inserted at the cursor, the whole field is
					// re-rendered, and the cursor lands right after the insert; a three-character
					// key inserted at 5 leaves the cursor at 8.
					int index = contentEdit.getSelectionStart();// 获取光标所在位置
					String key = EmojiManager.getInstance().getEmojiMap().get(emote);
					contentEdit.getEditableText().insert(index, key);
					contentEdit.setText(EmojiManager.getInstance().getExpressionString(getApplicationContext(),
							EmojiParser2.toDisplayText(getApplicationContext(), contentEdit.getText().toString()),
							emojiSize));
					contentEdit.setSelection(index + key.length());
				}
			});
		}
	}

	/**
	 * Resets the list to a single empty Photo, the add cell.
	 */
	private void initPhotoList() {
		if (photos == null) {
			photos = new ArrayList<Photo>();
		}
		photos.clear();
		Photo photo = new Photo();
		photos.add(photo);
	}

	/**
	 * Menu item ids are the indices of source, so id 0 is its first entry (album) and 1 its second
	 * (camera); an open menu is dismissed before the new one is shown.
	 */
	private void showPhotoSourceMenu(View targetView, String[] source) {
		ArrayList<PopupMenu.MenuItem2> list = new ArrayList<PopupMenu.MenuItem2>();

		for (int i = 0, SIZE = source.length; i < SIZE; i++) {
			PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
			item.setValue(source[i]);
			item.setId(i);
			list.add(item);
		}

		if (null != patchMenu && patchMenu.isShowing()) {
			patchMenu.dismiss();
		}

		patchMenu = new PopupMenu(this);
		patchMenu.show(targetView, list);
		patchMenu.setIOnClickListener(new PopupMenu.MenuItemClickListener() {

			@Override
			public void onItemClick(View v, PopupMenu.MenuItem2 i) {
				if (i.getId() == 0) {// 从相册选择
					// Allows as many picks as there are free slots: with two photos plus the add
					// cell, 6 - 3 + 1 gives 4.
					PhotoUtils.getInstance().startAlbumPick(MicunPubActivity.this,
						MAX_PHOTOS - photos.size() + 1);
				} else if (i.getId() == 1) {// 从相机拍照
					PhotoUtils.getInstance().startActionCamera(MicunPubActivity.this);
				}
			}
		});
	}

	/**
	 * 添加图片到集合
	 * 
	 * @param path
	 */
	private void addPhoto(String path) {
		// Inserts a thumbnail path before the add cell unless the path is already present, then
		// refreshes the adapter.
		if (photos == null) {
			photos = new ArrayList<Photo>();
		}
		// The size includes the add cell, so six chosen photos make seven entries and trigger the
		// limit message; with five, a sixth is still accepted.
		if (photos.size() > MAX_PHOTOS) {
			Toast.makeText(this, String.format("最大上传%s张", MAX_PHOTOS + ""), Toast.LENGTH_LONG).show();
		} else {
			boolean exists = false;
			int size = photos.size();
			// The loop stops before the last entry, skipping the add cell; on an empty list it
			// does not run.
			for (int i = 0; i < size - 1; i++) {
				if (photos.get(i).getThumbnail_img().equals(path)) {
					exists = true;
				}
			}
			if (!exists) {
				Photo photo = new Photo();
				photo.setThumbnail_img(path);
				if (photos.size() > 0) {
					photos.add(photos.size() - 1, photo);
				} else {
					photos.add(photo);
				}
				photoAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result from the login or profile screen closes this screen; other cancelled
		// results are ignored.
		if (resultCode != RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOGIN:
			case REQUEST_UPDATE_INFO:
				finish();
				break;
			}
		} else {
			switch (requestCode) {
			// Request code 1 is the camera: if the photo's EXIF rotation is nonzero, it is loaded,
			// rotated and written back to the same path at quality 100 before the thumbnail is
			// made.
			case 1:// 拍照
				int rotation;
				rotation = PhotoUtils.getInstance().getExifRotation(
						PhotoUtils.getInstance().getProtraitPath());
				if (rotation != 0) {
					Bitmap bitmap1 = PhotoUtils.getInstance().loadBitmapForScreen(getApplicationContext(),
							PhotoUtils.getInstance().getProtraitPath());
					if (bitmap1 != null) {
						bitmap1 = PhotoUtils.getInstance().rotateBitmap(rotation, bitmap1);
						try {
							PhotoUtils.getInstance().saveBitmapToFile(getApplicationContext(),
								PhotoUtils.getInstance().getProtraitPath(), bitmap1, 100);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				createThumbnail(PhotoUtils.getInstance().getProtraitPath());
				break;
			// Request code 3 is the album: tracked cached bitmaps are recycled, then a thumbnail
			// is made for each returned ImageItem.
			case 3:// 相册
				BitmapCache.getInstance().recycleTracked();
				ArrayList<ImageItem> resultList = data
						.<ImageItem>getParcelableArrayListExtra("RESULT_DATA");
				if (null != resultList) {
					for (ImageItem item : resultList) {
						createThumbnail(item.getImagePath());
					}
				}
				break;
			// The draft saved before mobile verification is loaded back into the field.
			case REQUEST_VERIFY_MOBILE:
				this.restoreDraft();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建缩略图
	 * 
	 * @param filePath
	 */
	private void createThumbnail(String filePath) {
		// Thumbnails go to /YIMI/photo/ on external storage as thumb_<name>, so a.jpg becomes
		// thumb_a.jpg there. A source that is already a thumb_ file in that folder is reused as
		// is, and an existing thumbnail is not rebuilt.
		final String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/photo/";
		File dir = new File(sdDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = FileNameUtil.getFileName(filePath);
		String savePath = sdDir + fileName;
		if (!(fileName.startsWith("thumb_") && new File(savePath).exists())) {
			savePath = sdDir + "thumb_" + fileName;
			if (!new File(savePath).exists()) {
				try {
					PhotoUtils.getInstance()
							.decodeAndCacheFile(filePath, savePath, 800, 600);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The photo is added only if the thumbnail file exists, so a failed decode adds nothing.
		if (new File(savePath).exists()) {
			addPhoto(savePath);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_title_btn_left:
			confirmExit();
			break;
		case R.id.include_title_txt_right:
			// Sending is disabled first so a second tap cannot start another send; it is
			// re-enabled on empty text, on choosing to bind, or on a failed publish.
			setOperateTxtEnable(false);
			if (StringUtils.isEmptyString(UserManager
					.getInstance().loadUser(this.getApplicationContext()).getMobile())) {
				DialogUtils.showPromptWithDismiss(
						this,
						0,
						false,
						getResources().getString(R.string.prompt),
						getString(R.string.prompt_identity_renzhen),
						getResources().getString(
								R.string.bind),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 如果有草稿内容, 则存
								String content = contentEdit.getText()
										.toString().trim();

								// The text is stored escaped, with names as anchors, so
								// restoreDraft can rebuild linkPairs when verification returns.
								if (content != null && !content.equals("")) {
									DraftStore.saveDraft(MicunPubActivity.this,
											escapeInput(content));
								}
								
								setOperateTxtEnable(true);
								startOtherActivity(
										FirstVerifyMobileActivity.class, null,
										REQUEST_VERIFY_MOBILE);
							}
						}, null);
			} else {
				submit();
			}
			break;
		case R.id.patch_result_close:
			this.hidePatchResults();
			break;
		case R.id.service_micun_face_input:
			toggleFaceInput(faceInfoLayout.getVisibility() == View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Back is consumed here and routed through confirmExit, so the text draft is saved on
		// leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	public void confirmExit() {
		// With at least one chosen photo, which a draft does not keep, the user confirms first;
		// the first button only closes the dialog and the second saves the text draft and leaves.
		if (null != photos && photos.size() - 1 > 0) {
			DialogUtils.showIconPromptTwoButtons(this, 0, null, getString(R.string.service_micun_exit_edit),
					getString(R.string.cancel), getString(R.string.service_micun_exit),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 如果有草稿内容, 则存
							saveDraftAndExit();
						}
					});
		} else {
			// 如果有草稿内容, 则存
			saveDraftAndExit();
		}
	}

	/**
	 * Whitespace-only text saves nothing; otherwise the escaped text is stored as the draft before
	 * the screen finishes.
	 */
	public void saveDraftAndExit() {
		String content = contentEdit.getText()
				.toString().trim();

		if (content != null && !content.equals("")) {
			DraftStore.saveDraft(MicunPubActivity.this,
					escapeInput(content));
		}

		finish();
	}

	/**
	 * Empty text shows a message and re-enables sending; without login info nothing is sent.
	 */
	public synchronized void submit() {
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.toastMsg(R.string.commit_msg_empty);
			setOperateTxtEnable(true);
		} else {
			if (UserManager.getInstance().hasLoginInfo(getApplicationContext())) {
				publish(content, photos);
			}
		}
	}

	public void commit(int status) {
		// Status 1 records analytics events, reports success and returns RESULT_OK; 0 reports
		// failure and re-enables sending; any other value, such as the -1 from onSuccess, changes
		// nothing.
		if (1 == status) {
			MobclickAgent.onEvent(this, "micun_talk_send");
			TCAgent.onEvent(this, "micun_talk_send");
			ToastUtil.toastMsg("发表成功!");
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (status == 0) {
			ToastUtil.toastMsg("发表失败!");
			setOperateTxtEnable(true);
		}
	}

	/**
	 * Escapes <, > and square brackets as entities and turns non-breaking spaces into plain
	 * spaces, then gives escaped emoji markers [e]key[/e] with a key of 1 to 9 characters their
	 * brackets back; "a<b [e]12[/e]" becomes "a&lt;b [e]12[/e]". Finally linkifyText turns
	 * recorded names into anchors.
	 */
	public String escapeInput(String theContent) {
		// Replace any html tags
		theContent = theContent.replace("<", "&lt;").replace(">", "&gt;")
				.replace("[", "&lsb;").replace("]", "&gsb;")
				.replace("&nbsp;", " ").replace("\u00A0", " ");

		// Get any EE marked
		String eeStart = "&lsb;e&gsb;";
		String eeEnd = "&lsb;/e&gsb;";
		int eeStartIndex = 0;

		while (eeStartIndex < theContent.length()) {

			int curStartIndex = theContent.indexOf(eeStart, eeStartIndex);

			if (curStartIndex == -1) {
				break;
			}

			int keyStartIndex = curStartIndex + eeStart.length();
			int curEndIndex = theContent.indexOf(eeEnd, keyStartIndex);

			if (curEndIndex == -1) {
				break;
			}

			// Empty keys and keys of 10 or more characters stay escaped, and the search moves past
			// them.
			if (curEndIndex > keyStartIndex && (curEndIndex - keyStartIndex) < 10) {
				String keyString = theContent.substring(keyStartIndex, curEndIndex);
				theContent = theContent.replace(eeStart + keyString + eeEnd, "[e]"
						+ keyString + "[/e]");
				// The search resumes from eeStartIndex minus the marker length; indexOf treats a
				// negative start as 0, and because replace changed every copy of that marker, it
				// is not found again.
				eeStartIndex = eeStartIndex - eeStart.length();
				continue;
			}

			eeStartIndex = keyStartIndex;
		}

		theContent = linkifyText(theContent);

		return theContent;
	}

	/**
	 * Sends the escaped text with fixed ifshow and membertype values, the account, the tag id if
	 * any, the forwarded talk_id and the new photo files, then reports the outcome through commit.
	 */
	public void publish(String content, List<Photo> photoList) {
		// 提交时对一些涉及到特殊字符做转义处理
		content = escapeInput(content);

		AjaxParams params = new AjaxParams();
		params.put("ifshow", "1");
		params.put("content", content);
		String account = UserManager.getInstance()
				.loadUser(this.getApplicationContext()).getAccount();
		params.put("account", account);// 会员账号
		params.put("membertype", "1");// 帐号类型
		if (tagId != null) {
			params.put("tag_id", tagId);
		}

		// For a forward, leading photos that live in the image cache came from the original item
		// and are not uploaded; talk_id identifies it instead. The scan stops before the add cell.
		int start = 0;
		if (itemModel != null) {
			String cacheDir = FileUtils.getInstance().getDirPath(this, "/YIMI/cache/img/");
			while (photoList != null && start < photoList.size() - 1
					&& photoList.get(start).getThumbnail_img().startsWith(cacheDir)) {
				start++;
			}
			String talkId = itemModel.getTalk_id();
			params.put("talk_id", talkId);
		}
		if (photoList != null && photoList.size() - 1 > 0) {
			int size = photoList.size() - 1;
			for (int i = start; i < size; i++) {
				try {
					// Field names use the list index, so with two forwarded photos, one new photo
					// and the add cell, only publish_picture2 is sent; a file that cannot be
					// opened is skipped.
					params.put("publish_picture" + i,
							new File(photoList.get(i).getThumbnail_img()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// Each outcome maps to commit: custom success to 1, network error and failure to 0, plain
		// success to -1.
		HttpApi.post(ApiUrls.getPublishMicunUrl(), params, new ApiCallback() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				commit(-1);
			}

			@Override
			public void onCustomerSuccess(Object customerObj) {
				super.onCustomerSuccess(customerObj);
				commit(1);
				AppLogger.error("SUCCESS!");
			}

			@Override
			public void showNetworkError() {
				super.showNetworkError();
				commit(0);
			}

			@Override
			public void onFailure(Throwable error, int code, String msg) {
				super.onFailure(error, code, msg);
				commit(0);
			}
		});
	}
}
