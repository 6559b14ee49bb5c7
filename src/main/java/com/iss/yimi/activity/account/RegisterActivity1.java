package com.iss.yimi.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.request.VerifyCodeRequest;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.common.Md5Utils;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 注册: mobile, SMS code and password. The code request is signed with md5(key + time + mobile),
 * key and time coming from LoginActivity (or fetched again when missing). On success the screen
 * returns "result_mobile" and "result_password" so LoginActivity can log in at once.
 */
public class RegisterActivity1 extends BaseActivity implements View.OnClickListener {

	private final int MSG_KEY_FETCHED = 10000;
	private final int MSG_VERIFY_RESULT = 10001;
	private final int MSG_REGISTER_RESULT = 10002;

	private EditText mobileInput = null;
	private EditText verifyCodeInput = null;
	private EditText passwordInput = null;
	private TextView getVerifButton = null;
	private CheckBox termsCheckBox = null;
	private CountDownTimer countDownTimer = null;

	private String key = null;
	private String time = null;
	private String mobile = null;
	private String password = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity1);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			key = bundle.getString("key");
			time = bundle.getString("time");
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void initViews() {
		setTitle("注册");
		setBtnLeft(R.drawable.btn_back, this);

		mobileInput = (EditText) findViewById(R.id.register_mobile);
		verifyCodeInput = (EditText) findViewById(R.id.register_verify_code);
		passwordInput = (EditText) findViewById(R.id.register_password);
		getVerifButton = (TextView) findViewById(R.id.register_get_verif);
		termsCheckBox = (CheckBox) findViewById(R.id.yimi_terms_check);

		TextView termsText = (TextView) findViewById(R.id.yimi_terms_msg);
		termsText.setText(StringUtils.highlightColor(getString(R.string.v3_register_read_agreement),
				getString(R.string.v3_register_agreement), getResources().getColor(R.color.v3_green)));
		termsText.setOnClickListener(this);

		View registerButton = findViewById(R.id.register_submit);
		ButtonStateController submitController = new ButtonStateController(registerButton, this,
				ValidateHelper.addTextItem(ValidateHelper.addTextItem(ValidateHelper.addTextItem(
						new ArrayList(), mobileInput), verifyCodeInput), passwordInput));
		mobileInput.addTextChangedListener(submitController);
		verifyCodeInput.addTextChangedListener(submitController);
		passwordInput.addTextChangedListener(submitController);
		registerButton.setOnClickListener(submitController);

		ButtonStateController verifCodeController = new ButtonStateController(getVerifButton, this,
				ValidateHelper.addTextItem(new ArrayList(), mobileInput));
		mobileInput.addTextChangedListener(verifCodeController);
		getVerifButton.setOnClickListener(verifCodeController);
	}

	private void showInputPrompt(String message, final EditText input) {
		DialogUtils.showDefaultPrompt(this, message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input.setText("");
				input.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, null);
	}

	private void showMessage(String message) {
		DialogUtils.showDefaultPrompt(this, message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}, null);
	}

	/**
	 * 获取验证码: fetches key/time first when LoginActivity passed none.
	 */
	private void requestVerifyCode() {
		mobile = mobileInput.getText().toString().trim();
		if (mobile.length() != getResources().getInteger(R.integer.mobile_length)) {
			showInputPrompt(getString(R.string.error_input_right_phone_num), mobileInput);
			return;
		}
		startCountDown();
		if (StringUtils.isEmptyString(key) || time == null) {
			final BaseOperate operate = new BaseOperate();
			operate.fetchData(this, ApiUrls.getToRegisterUrl(), new Bundle(), new BaseOperate.OperateCallback() {
				@Override
				public void onFinished() {
					getHandler().sendMessage(getHandler().obtainMessage(MSG_KEY_FETCHED, operate));
				}
			});
		} else {
			sendVerifyCode();
		}
	}

	private void sendVerifyCode() {
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		bundle.putString("signture", Md5Utils.md5(key + time + mobile));
		bundle.putString("flag", VerifyCodeRequest.CODE_ZERO);
		final VerifyCodeRequest request = new VerifyCodeRequest();
		request.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				getHandler().sendMessage(getHandler().obtainMessage(MSG_VERIFY_RESULT, request));
			}
		});
	}

	private void submitRegister() {
		String phone = mobileInput.getText().toString().trim();
		String verif = verifyCodeInput.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();
		if (phone.length() != getResources().getInteger(R.integer.mobile_length)) {
			showInputPrompt(getString(R.string.error_input_right_phone_num), mobileInput);
			return;
		}
		if (StringUtils.isEmptyString(verif)) {
			showInputPrompt(getString(R.string.error_verif_null), verifyCodeInput);
			return;
		}
		if (verif.length() != getResources().getInteger(R.integer.verify_code_length)) {
			showInputPrompt(getString(R.string.error_input_right_verif_code), verifyCodeInput);
			return;
		}
		if (StringUtils.isEmptyString(pwd)) {
			showInputPrompt(getString(R.string.error_pw_length_null), passwordInput);
			return;
		}
		if (pwd.length() < getResources().getInteger(R.integer.password_min_length)) {
			showInputPrompt(getString(R.string.error_pw_length_error), passwordInput);
			return;
		}
		if (!termsCheckBox.isChecked()) {
			showMessage(getString(R.string.error_check_null));
			return;
		}
		// The values sent are the ones handed back on success.
		mobile = phone;
		password = pwd;
		Bundle params = new Bundle();
		params.putString("mobile", phone);
		params.putString("identifying", verif);
		params.putString("password", pwd);
		final BaseOperate operate = new BaseOperate();
		operate.fetchData(this, ApiUrls.getRegisterUrl(), params, new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				getHandler().sendMessage(getHandler().obtainMessage(MSG_REGISTER_RESULT, operate));
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_KEY_FETCHED: {
			JSONObject object = ((BaseOperate) msg.obj).getJson();
			key = object.optString("key");
			time = object.optString("time");
			sendVerifyCode();
		}
			break;
		case MSG_VERIFY_RESULT: {
			VerifyCodeRequest request = (VerifyCodeRequest) msg.obj;
			if ("ok".equals(request.getJson().optString("result", null))) {
				DialogUtils.showToast(getApplicationContext(), getString(R.string.success_get_verif));
			} else {
				// Sending failed: the button is usable again at once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer.onFinish();
				}
				showMessage(request.getErrorMessage());
			}
		}
			break;
		case MSG_REGISTER_RESULT: {
			BaseOperate operate = (BaseOperate) msg.obj;
			if (operate.isSuccess()) {
				Intent data = new Intent();
				data.putExtra("result_mobile", mobile);
				data.putExtra("result_password", password);
				setResult(RESULT_OK, data);
				finish();
			} else {
				showMessage(operate.getErrorMessage());
			}
		}
			break;
		}
	}

	/**
	 * 获取验证码按钮变灰并起计时器
	 */
	private void startCountDown() {
		getVerifButton.setBackgroundResource(R.drawable.v3_btn_bg_with_gray_line);
		getVerifButton.setTextColor(getResources().getColor(R.color.v3_prompt));
		getVerifButton.setClickable(false);
		countDownTimer = new CountDownTimer(VerifyCodeRequest.TIMEOUT_MS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getVerifButton.setText(getString(R.string.v3_verifi_code_retry_msg) + "(" + millisUntilFinished / 1000 + "秒)");
			}

			@Override
			public void onFinish() {
				getVerifButton.setText(getString(R.string.v3_verifi_code_retry_msg));
				getVerifButton.setClickable(true);
				getVerifButton.setBackgroundResource(R.drawable.btn_bg_no_line_green);
				getVerifButton.setTextColor(getResources().getColor(R.color.v3_white));
			}
		};
		countDownTimer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.register_get_verif:
			requestVerifyCode();
			break;
		case R.id.register_submit:
			submitRegister();
			break;
		case R.id.yimi_terms_msg:
			Bundle args = new Bundle();
			args.putString("title", getString(R.string.user_agreement));
			args.putString("url", ApiUrls.getLicenseUrl());
			startOtherActivity(WebViewActivity.class, args);
			break;
		}
	}
}
