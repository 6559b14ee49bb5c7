package com.iss.yimi.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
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
 * 找回密码: enter the SMS code sent to "mobile" by FindPwActivity1 ("from" 0). The code is passed on
 * to FindPwActivity2 as "identifying", where the server checks it together with the new password;
 * when that step succeeds this screen also returns RESULT_OK. The code can be sent again after the
 * 60 s countdown.
 */
public class VerifiCodeActivity extends BaseActivity implements View.OnClickListener {

	private final int MSG_KEY_FETCHED = 10000;
	private final int MSG_VERIFY_RESULT = 10001;
	private final int REQUEST_RESET = 20000;

	private EditText codeInput = null;
	private TextView retryButton = null;
	private CountDownTimer countDownTimer = null;

	private String mobile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifi_code_activity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mobile = bundle.getString("mobile");
		}
		initViews();
		// The code has just been sent by the previous screen.
		startCountDown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void initViews() {
		setTitle(getString(R.string.find_password));
		setBtnLeft(R.drawable.btn_back, this);

		((TextView) findViewById(R.id.verifi_code_mobile)).setText(mobile);
		codeInput = (EditText) findViewById(R.id.verifi_code);
		retryButton = (TextView) findViewById(R.id.verifi_code_retry);
		retryButton.setOnClickListener(this);

		View submit = findViewById(R.id.submit);
		ButtonStateController controller = new ButtonStateController(submit, this,
				ValidateHelper.addTextItem(new ArrayList(), codeInput));
		codeInput.addTextChangedListener(controller);
		submit.setOnClickListener(controller);
	}

	private void submitCode() {
		String code = codeInput.getText().toString().trim();
		if (StringUtils.isEmptyString(code)
				|| code.length() != getResources().getInteger(R.integer.verify_code_length)) {
			DialogUtils.showDefaultPrompt(this, getString(R.string.error_input_right_verif_code),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							codeInput.setText("");
							codeInput.requestFocus();
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
									.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		bundle.putString("identifying", code);
		startOtherActivity(FindPwActivity2.class, bundle, REQUEST_RESET);
	}

	/**
	 * 重新发送: the request is signed like in FindPwActivity1, with a fresh key/time.
	 */
	private void resendCode() {
		startCountDown();
		final BaseOperate operate = new BaseOperate();
		operate.fetchData(this, ApiUrls.getToRegisterUrl(), new Bundle(), new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				getHandler().sendMessage(getHandler().obtainMessage(MSG_KEY_FETCHED, operate));
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_KEY_FETCHED: {
			JSONObject object = ((BaseOperate) msg.obj).getJson();
			String key = object.optString("key");
			String time = object.optString("time");
			Bundle bundle = new Bundle();
			bundle.putString("mobile", mobile);
			bundle.putString("signture", Md5Utils.md5(key + time + mobile));
			bundle.putString("flag", VerifyCodeRequest.CODE_THREE);
			final VerifyCodeRequest request = new VerifyCodeRequest();
			request.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
				@Override
				public void onFinished() {
					getHandler().sendMessage(getHandler().obtainMessage(MSG_VERIFY_RESULT, request));
				}
			});
		}
			break;
		case MSG_VERIFY_RESULT: {
			VerifyCodeRequest request = (VerifyCodeRequest) msg.obj;
			if ("ok".equals(request.getJson().optString("result", null))) {
				DialogUtils.showToast(getApplicationContext(), getString(R.string.success_get_verif));
			} else {
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer.onFinish();
				}
				DialogUtils.showDefaultPrompt(this, request.getErrorMessage(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, null);
			}
		}
			break;
		}
	}

	private void startCountDown() {
		retryButton.setBackgroundResource(R.drawable.v3_btn_bg_with_gray_line);
		retryButton.setTextColor(getResources().getColor(R.color.v3_prompt));
		retryButton.setClickable(false);
		countDownTimer = new CountDownTimer(VerifyCodeRequest.TIMEOUT_MS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				retryButton.setText(getString(R.string.v3_verifi_code_retry_msg) + "(" + millisUntilFinished / 1000 + "秒)");
			}

			@Override
			public void onFinish() {
				retryButton.setText(getString(R.string.v3_verifi_code_retry_msg));
				retryButton.setClickable(true);
				retryButton.setBackgroundResource(R.drawable.btn_bg_no_line_green);
				retryButton.setTextColor(getResources().getColor(R.color.v3_white));
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_RESET && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.verifi_code_retry:
			resendCode();
			break;
		case R.id.submit:
			submitCode();
			break;
		}
	}
}
