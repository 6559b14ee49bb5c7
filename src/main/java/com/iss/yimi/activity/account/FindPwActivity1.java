/*
 * First step of password recovery: checks the phone number length and asks the server to send a
 * verification code to it. The request is signed with an MD5 of key, time and phone. Key and time
 * come from the intent, or when missing are fetched from the server first, and the code request is
 * then sent from handlerMessage. Server replies arrive in OperateCallback.onFinished and are
 * posted as messages through getHandler, so handlerMessage performs the UI reactions. Success
 * opens VerifiCodeActivity, and when that returns OK this screen also returns OK and closes.
 */
package com.iss.yimi.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.request.VerifyCodeRequest;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.common.Md5Utils;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 找回密码步骤1
 */
public class FindPwActivity1 extends BaseActivity implements View.OnClickListener {
	// 消息区
	private final int MSG_VERIFY_RESULT = 10000;
	private final int REQUEST_VERIFY = 20000;

	/**
	 * Message id for the key/time fetch; it is separate from REQUEST_VERIFY, which is an activity
	 * request code.
	 */
	private final int MSG_KEY_FETCHED = 20001;
	// 控件
	private EditText phoneInput = null;
	// 数据区
	private String phone = null;
	// AccountKey
	private String key = null;
	// 时间戳
	private String time = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_1);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			key = bundle.getString("key");
			time = bundle.getString("time");
		}

		initView();
	}

	private void initView() {
		setTitle(getString(R.string.find_password));
		setBtnLeft(R.drawable.btn_back, this);
		View getVerifBtn = findViewById(R.id.find_get_verif);
		EditText myphone=(EditText) findViewById(R.id.find_pw_phone);
		// The controller watches the phone field as its validated item and also acts as the
		// button's click listener, with this activity passed as the listener.
		ButtonStateController ctr = new ButtonStateController(getVerifBtn,
				this, ValidateHelper.addTextItem(new ArrayList(),
						myphone));
		myphone.addTextChangedListener(ctr);
		getVerifBtn.setOnClickListener(ctr);
	}

	private void sendVerifyCode() {
		// phoneInput is assigned only here, so the dialog listeners in handlerMessage rely on this
		// method having run first.
		phoneInput = (EditText) findViewById(R.id.find_pw_phone);
		phone = phoneInput.getText().toString().trim();
		// Only the length is checked: "13800001111" passes, while "1380000" shows the prompt and
		// clears the field on dismiss.
		if (phone == null || phone.length() != 11) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_input_right_phone_num),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							phoneInput.setEnabled(true);
							phoneInput.setText("");
							phoneInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, null);
			return;
		}
		// Without a key or time, they are fetched first and the flow continues in MSG_KEY_FETCHED
		// using the phone stored above.
		if (key == null || key.length() == 0 || time == null) {
			Bundle bundle = new Bundle();
			String url = ApiUrls.getToRegisterUrl();
			final BaseOperate operate = new BaseOperate();
			operate.fetchData(this, url, bundle, new BaseOperate.OperateCallback() {

				@Override
				public void onFinished() {
					getHandler().sendMessage(
							getHandler().obtainMessage(MSG_KEY_FETCHED,
									operate));
				}
			});
		} else {
			final VerifyCodeRequest request = new VerifyCodeRequest();
			// The phone field is disabled while a request is pending and re-enabled when
			// MSG_VERIFY_RESULT arrives.
			findViewById(R.id.find_pw_phone).setEnabled(false);
			// The signature is the MD5 of key, time and phone joined with no separators, and the
			// same formula is used in MSG_KEY_FETCHED.
			String signture = Md5Utils.md5(key + time + phone);
			Bundle bundle = new Bundle();
			bundle.putString("mobile", phone);
			bundle.putString("signture", signture);
			bundle.putString("flag", "3");
			request.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {

				@Override
				public void onFinished() {
					if (request != null) {
						getHandler().sendMessage(
								getHandler().obtainMessage(MSG_VERIFY_RESULT,
										request));
					}
				}
			});
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_KEY_FETCHED: {
			BaseOperate operate = (BaseOperate) msg.obj;
			JSONObject object = operate.getJson();
			// optString yields "" for absent fields, so a reply without key or time still produces
			// a signature built from empty strings.
			key = object.optString("key");
			time = object.optString("time");
			String signture = Md5Utils.md5(key + time + phone);
			final VerifyCodeRequest request = new VerifyCodeRequest();
			findViewById(R.id.find_pw_phone).setEnabled(false);
			Bundle bundle = new Bundle();
			bundle.putString("mobile", phone);
			bundle.putString("signture", signture);
			bundle.putString("flag", "3");
			request.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {

				@Override
				public void onFinished() {
					if (request != null) {
						getHandler().sendMessage(
								getHandler().obtainMessage(MSG_VERIFY_RESULT,
										request));
					}
				}
			});
		}
			break;
		case MSG_VERIFY_RESULT:
			findViewById(R.id.find_pw_phone).setEnabled(true);
			final VerifyCodeRequest request = (VerifyCodeRequest) msg.obj;
			JSONObject object = request.getJson();
			// On result "ok" the code screen opens. This break leaves the outer switch, so the
			// error-code dialogs are skipped.
			if (object.has("result")) {
				String result = object.optString("result", null);
				if ("ok".equals(result)) {
					Bundle bundle = new Bundle();
					bundle.putString("mobile", phone);
					bundle.putInt("from", 0);
					startOtherActivity(VerifiCodeActivity.class, bundle,
							REQUEST_VERIFY);
					break;
				}
			}
			// The error code chooses how the dialog dismissal behaves. 2020 and 3001 keep the text
			// and move the cursor to its end, 2026 clears the field, and 3003 still opens the code
			// screen. Any other code only shows the message.
			switch (request.getErrorCode()) {
			case 2020:
				DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								phoneInput.setSelection(phoneInput.length());
								phoneInput.requestFocus();
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.toggleSoftInput(0,
												InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}, null);
				break;
			case 2026:
				DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								phoneInput.setText("");
								phoneInput.requestFocus();
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.toggleSoftInput(0,
												InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}, null);

				break;
			case 3001:
				DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								phoneInput.setSelection(phoneInput.length());
								phoneInput.requestFocus();
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.toggleSoftInput(0,
												InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}, null);
				break;
			case 3003:
				DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("mobile", phone);
								bundle.putInt("from", 0);
								FindPwActivity1.this.startOtherActivity(
										VerifiCodeActivity.class, bundle,
										REQUEST_VERIFY);

							}
						}, null);
				break;
			default:
				DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
							}
						}, null);
				break;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the code screen is passed up; any other result leaves this screen
		// open.
		switch (requestCode) {
		case REQUEST_VERIFY:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.find_get_verif:
			sendVerifyCode();
			break;
		}
	}
}
