/*
 * Lets a user set an avatar and a nick name, and in the first-entry flow also bind a mobile
 * number, before going on. readIntentExtras sets the mode: entryType 0 shows the phone row,
 * relabels the save button and offers a skip action that returns RESULT_OK, while any other type
 * hides the phone row and shows a back button. Avatars come from the album or camera through
 * PhotoUtils and return in onActivityResult, where they are cropped or uploaded by postAvatar; the
 * upload outcome is posted to the activity handler. Saving checks avatar, nick and mobile, sends
 * an AccountInfoOperate request and finishes in handlerMessage.
 */
package com.iss.yimi.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.mine.operate.AccountInfoOperate;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.DeviceUtil;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.RoundImageView;

import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;

import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstUpdateInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request codes matched in onActivityResult for camera, crop and album results.
	 */
	public static final int REQUEST_CAMERA = 0;
	public static final int REQUEST_CROP = 1;
	public static final int REQUEST_ALBUM = 2;
	/**
	 * Intent extra keys read by readIntentExtras.
	 */
	public final static String KEY_TYPE = "type";
	public final static String KEY_AVATAR = "avatar";
	public final static String KEY_NICK = "nick";
	public final static String KEY_PHONE = "phone";
	/**
	 * Handler message codes consumed by handlerMessage; MSG_NICK_SAVED carries the
	 * AccountInfoOperate as obj.
	 */
	private final int MSG_AVATAR_SHOWN = 10000;
	private final int MSG_UPLOAD_FAILED = 10001;
	private final int MSG_NICK_SAVED = 10002;
	private final int REQUEST_VERIFY_MOBILE = 20000;

	/**
	 * 0 selects the first-entry flow; it also stays 0 when the extra is absent, because getInt
	 * falls back to 0.
	 */
	private int entryType = 0;
	private String avatarUrl = null;
	private String nickName = null;
	private String phoneNumber = null;

	private RoundImageView avatarImage = null;
	private EditText nickNameEdit = null;
	private TextView phoneText = null;
	private CircularButton saveButton = null;
	private PopupMenu actionSheet = null;
	/**
	 * Decoded from the portrait file after a camera shot and shown only once the upload succeeds.
	 */
	private Bitmap avatarBitmap = null;
	private User user = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_update_info);

		user = UserManager.getInstance().loadUser(this);
		// Views are set up only when extras exist; without them no click listeners are attached.
		if (readIntentExtras()) {
			initViews();
		}
	}

	private boolean readIntentExtras() {
		boolean result = false;
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey(KEY_PHONE)) {
				phoneNumber = getIntent().getExtras().getString(KEY_PHONE);
			}
			try {
				entryType = getIntent().getExtras().getInt(KEY_TYPE);
				avatarUrl = getIntent().getExtras().getString(KEY_AVATAR);
				nickName = getIntent().getExtras().getString(KEY_NICK);
				result = true;
			} catch (NullPointerException ex) {
			}
		}
		return result;
	}

	private void initViews() {
		setTitle(getString(R.string.v4_setting_base_info));

		avatarImage = (RoundImageView) findViewById(R.id.user_info_photo_img);

		nickNameEdit = (EditText) findViewById(R.id.user_info_nick_name_txt);
		// drop single half-width or full-width spaces typed into the nick name
		nickNameEdit.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// source is the inserted text, so only a lone space typed by itself is dropped,
				// and pasted text that contains spaces passes through; the length filter then caps
				// the nick at the nick_name_max_length resource.
				if (" ".equals(source) || "\u3000".equals(source)) {
					return "";
				} else {
					return source;
				}
			}
		}, new InputFilter.LengthFilter(getResources().getInteger(
				R.integer.nick_name_max_length)) });
		phoneText = (TextView) findViewById(R.id.user_info_phone_txt);
		saveButton = (CircularButton) findViewById(R.id.save);

		// Any non-zero type hides the phone row entirely, and submitNickName also skips the mobile
		// check for it.
		if (entryType != 0) {
			findViewById(R.id.user_info_phone_line).setVisibility(View.GONE);
			findViewById(R.id.user_info_phone).setVisibility(View.GONE);
			setBtnLeft(R.drawable.btn_back, this);
		} else {
			saveButton.setText(getString(R.string.v4_base_info_goto_yimi));
			setOperateTxt(getString(R.string.v4_base_info_skip), this);
		}
		ImageLoader.getInstance().displayImage(this, avatarImage, avatarUrl);
		nickNameEdit.setText(nickName);
		phoneText.setText(phoneNumber);

		findViewById(R.id.user_info_photo).setOnClickListener(this);
		findViewById(R.id.user_info_phone).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_txt_right:
			// The skip action reports RESULT_OK without saving anything.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.user_info_photo:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					nickNameEdit.getWindowToken(), 0);

			// The order of these two labels fixes the menu ids in showAvatarSourceMenu: album is
			// id 0 and camera is id 1.
			showAvatarSourceMenu(v, new String[] {
					getString(R.string.myinfo_erweima_card_from_album),
					getString(R.string.myinfo_erweima_card_from_camera) });
			break;
		case R.id.user_info_phone:
			// Verification opens only when no number arrived in the extras.
			if (StringUtils.isEmptyString(phoneNumber)) {
				startOtherActivity(FirstVerifyMobileActivity.class,
						new Bundle(), REQUEST_VERIFY_MOBILE);
			}
			break;
		case R.id.save:
			submitNickName();
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_AVATAR_SHOWN:
			if (avatarBitmap != null) {
				avatarImage.setImageBitmap(avatarBitmap);
			}
			break;
		case MSG_UPLOAD_FAILED:
			DialogUtils.showToast(this, getString(R.string.mine_info_modify_fail));
			break;
		case MSG_NICK_SAVED:
			AccountInfoOperate operate = (AccountInfoOperate) msg.obj;
			// On success the new nick is stored locally; RESULT_OK is set only if
			// isProfileIncomplete returns false, with entryType == 0 passed as its flag, but the
			// screen finishes in both cases.
			if (operate.verifyLoginAndToast(this)) {
				if (user != null) {
					user.setNick_name(nickName);
					UserManager.getInstance().saveUser(this, user);
				}
				if (!UserManager.getInstance().isProfileIncomplete(this,
						entryType == 0)) {
					setResult(RESULT_OK);
				}
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				File avatarFile = null;
				if (data != null) {
					// Without an SD card the camera's in-intent bitmap is first written out with
					// saveBitmapAsUri; in both cases the portrait path is then scanned, decoded
					// for display and uploaded.
					if (!DeviceUtil.hasSdcard()) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap bmp = (Bitmap) extras.getParcelable("data");
							PhotoUtils.getInstance().saveBitmapAsUri(this, bmp);
						}
					}
					PhotoUtils.getInstance().scanMediaFile(this,
							PhotoUtils.getInstance().getProtraitPath());
					avatarBitmap = BitmapFactory.decodeFile(PhotoUtils
							.getInstance().getProtraitPath());
					avatarFile = PhotoUtils.getInstance().getProtraitFile();
					uploadAvatar(avatarFile);
				}
				break;
			case REQUEST_CROP:
				PhotoUtils.getInstance().startCropActivity(this,
						PhotoUtils.getInstance().getCropUri(), 150, 150);
				break;
			case REQUEST_ALBUM:
				// BitmapCache is cleared on every album result, even when nothing was picked.
				BitmapCache.getInstance().clearAll();
				if (data != null && !data.equals("")) {
					// Picks arrive as an ImageItem list under RESULT_DATA; a null list does
					// nothing.
					ArrayList<ImageItem> list = data.getParcelableArrayListExtra("RESULT_DATA");
					if (list != null) {
						// only the first picked image is used
						for (ImageItem item : list) {
							PhotoUtils
									.getInstance()
									.startCropActivityFromPath(this,
											item.getImagePath(), 150, 150);
							break;
						}
					}
				}
				break;
			case REQUEST_VERIFY_MOBILE:
				// Reloads the user because verification stores the number through UserManager; the
				// row is disabled once a number exists.
				user = UserManager.getInstance().loadUser(this);
				if (user != null) {
					phoneText.setText(this.user.getMobile());
					if (StringUtils.isEmptyString(this.user.getMobile())) {
						findViewById(R.id.user_info_phone).setEnabled(true);
					} else {
						findViewById(R.id.user_info_phone).setEnabled(false);
					}
				}
				break;
			}
		}
	}

	private void submitNickName() {
		// Checks run in the order avatar, nick, then mobile, and the first failure shows a prompt
		// whose button does nothing; if the user is still null after reloading, the avatar and
		// mobile checks are skipped and only the nick is required.
		nickName = nickNameEdit.getText().toString().trim();
		if (user == null) {
			user = UserManager.getInstance().loadUser(this);
		}
		if ((user != null && StringUtils.isEmptyString(user.getAvatar()))) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_avatar_not_null),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, null);
		} else if (StringUtils.isEmptyString(nickName)) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_nick_not_null),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, null);
		} else if ((user != null && entryType == 0 && StringUtils
				.isEmptyString(this.user.getMobile()))) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_phone_not_null),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, null);
		} else {

			// Sends the trimmed nick with operation_type "0"; the reply goes through the handler
			// as MSG_NICK_SAVED.
			final AccountInfoOperate operate = new AccountInfoOperate();
			Bundle extraBundle = new Bundle();
			extraBundle.putString("nick_name", nickName);
			extraBundle.putString("operation_type", "0");
			operate.request(getApplicationContext(), extraBundle,
					new BaseOperate.OperateCallback() {
						@Override
						public void onFinished() {
							if (operate != null) {
								getHandler().sendMessage(
										getHandler().obtainMessage(
												MSG_NICK_SAVED, operate));
							}
						}
					});
		}

	}

	/**
	 * Uploads for the current user; postAvatar writes the returned URL into this.user.
	 */
	private void uploadAvatar(File avatarFile) {
		postAvatar(avatarFile, user);
	}

	/**
	 * Builds one item per label, with the label's array index as its id, and dismisses any popup
	 * still showing before opening a new one, so only one is open at a time.
	 */
	public void showAvatarSourceMenu(View view, String[] menuNames) {
		ArrayList<PopupMenu.MenuItem2> menuCollections = new ArrayList<PopupMenu.MenuItem2>();
		for (int i = 0, len = menuNames.length; i < len; i++) {
			PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
			item.setValue(menuNames[i]);
			item.setId(i);
			menuCollections.add(item);
		}
		if (actionSheet != null && actionSheet.isShowing()) {
			actionSheet.dismiss();
		}
		actionSheet = new PopupMenu(this);
		actionSheet.show(view, menuCollections);
		actionSheet.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
			@Override
			public void onItemClick(View item, PopupMenu.MenuItem2 menuItem) {
				// Id 0 starts image picking and id 1 the camera; any other id is ignored.
				if (menuItem.getId() == 0) {
					PhotoUtils.getInstance().startImagePick(
							FirstUpdateInfoActivity.this);
				} else if (menuItem.getId() == 1) {
					PhotoUtils.getInstance().startActionCamera(
							FirstUpdateInfoActivity.this);
				}
			}
		});
	}

	public void postAvatar(File avatarFile, User user) {
		// A file that cannot be opened is reported as an upload failure and no request is sent.
		AjaxParams params = new AjaxParams();
		try {
			params.put("avatar", avatarFile);
		} catch (FileNotFoundException e) {
			getHandler().sendEmptyMessage(MSG_UPLOAD_FAILED);
			return;
		}
		HttpApi.post(ApiUrls.getAvatarUrl(), params, new ApiCallback() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onCustomerError(Object obj) {
				super.onCustomerError(obj);
			}

			@Override
			public void onCustomerSuccess(Object obj) {
				super.onCustomerSuccess(obj);
				String result = null;
				String avatarUrl = null;
				try {
					// The reply is read as a JSON string with result and txt_msg; a parse error
					// before result is read leaves it null, which counts as a failure.
					JSONObject json = new JSONObject((String) obj);
					result = (String) json.get("result");
					avatarUrl = (String) json.get("txt_msg");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				// On "ok", txt_msg becomes the avatar URL and the user is persisted before
				// MSG_AVATAR_SHOWN shows the decoded bitmap; after that the avatar check in
				// submitNickName passes.
				if (result != null && "ok".equals(result)) {
					FirstUpdateInfoActivity.this.user.setAvatar(avatarUrl);
					UserManager.getInstance().saveUser(
							FirstUpdateInfoActivity.this, FirstUpdateInfoActivity.this.user);
					getHandler().sendEmptyMessage(MSG_AVATAR_SHOWN);
				} else {
					getHandler().sendEmptyMessage(MSG_UPLOAD_FAILED);
				}
			}

			@Override
			public void showNetworkError() {
				super.showNetworkError();
				// Network errors and request failures both surface as the same toast through
				// MSG_UPLOAD_FAILED, while onCustomerError only defers to the base class.
				getHandler().sendEmptyMessage(MSG_UPLOAD_FAILED);
			}

			@Override
			public void onFailure(Throwable t, int errorCode, String strMsg) {
				super.onFailure(t, errorCode, strMsg);
				getHandler().sendEmptyMessage(MSG_UPLOAD_FAILED);
			}
		});
	}

}
