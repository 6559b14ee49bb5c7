/*
 * Second step of password recovery: collects the new password twice, checks it locally, then
 * submits it with the mobile and identifying values from the intent. The checks run in a fixed
 * order: new password empty, new password too short, confirmation empty, confirmation too short,
 * mismatch. The first failure shows a dialog and stops. The server reply arrives through a
 * callback and is posted to handlerMessage, where success returns RESULT_OK and closes the screen.
 */
package com.iss.yimi.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.request.AccountSettingsRequest;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;

import java.util.ArrayList;

/**
 * 找回密码步骤2
 */
public class FindPwActivity2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Message id used to hand the server reply to handlerMessage.
	 */
	private final int MSG_RESET_DONE = 10000;
	private String mobile = null;
	private String identifying = null;
	EditText newPwdInput;
	EditText confirmPwdInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_2);
		initView();
	}

	private void initView() {
		// If the intent has no extras, getExtras returns null and the exception is caught. mobile
		// and identifying then stay null and are left out of the request.
		try {

			if (getIntent() != null) {
				mobile = getIntent().getExtras().getString("mobile");
				identifying = getIntent().getExtras().getString("identifying");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setTitle(getString(R.string.find_reset_password));
		setBtnLeft(R.drawable.btn_back, this);
		newPwdInput = (EditText) findViewById(R.id.new_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.sure_new_pwd);
		View submit = findViewById(R.id.submit);
		// Nesting addTextItem registers both password fields with one controller, which watches
		// both and handles submit clicks.
		ButtonStateController controller = new ButtonStateController(submit,
				this, ValidateHelper.addTextItem(ValidateHelper.addTextItem(
						new ArrayList(), newPwdInput),
						confirmPwdInput));
		newPwdInput.addTextChangedListener(controller);
		confirmPwdInput.addTextChangedListener(controller);
		submit.setOnClickListener(controller);
	}
	

	private void submitNewPassword() {
		String newPwd = newPwdInput.getText().toString();
		String confirmPwd = confirmPwdInput.getText().toString();
		// Empty checks come before length checks, so each failure shows its own message.
		if (StringUtils.isEmptyString(newPwd)) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_length_null),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							newPwdInput.setText("");
							newPwdInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		}
		// The minimum length comes from an integer resource. If it were 6, "abc12" would fail here
		// and the field would be cleared.
		if (newPwd.length() < getResources().getInteger(R.integer.password_min_length)) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_length_error),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							newPwdInput.setText("");
							newPwdInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		}
		if (StringUtils.isEmptyString(confirmPwd)) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_again_null),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmPwdInput.setText("");
							confirmPwdInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		}
		if (confirmPwd.length() < getResources().getInteger(R.integer.password_min_length)) {
			DialogUtils.showDefaultPrompt(
					this,
					getResources().getString(
							R.string.error_pw_again_length_error),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmPwdInput.setText("");
							confirmPwdInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		}
		// This is an exact, case-sensitive comparison. It runs only after both fields have passed
		// the emptiness and length checks.
		if (!confirmPwd.equals(newPwd)) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_different),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}, null);
		} else {
			final AccountSettingsRequest request = new AccountSettingsRequest();
			Bundle parms = new Bundle();
			// Only non-null values are sent, so a missing extra drops its parameter rather than
			// sending null.
			if (mobile != null) {
				parms.putString("mobile", mobile);
			}

			if (identifying != null) {
				parms.putString("identifying", identifying);
			}

			// The password is sent as typed, without trimming.
			parms.putString("new_password", newPwd);
			request.request(getApplicationContext(), parms, new BaseOperate.OperateCallback() {

				@Override
				public void onFinished() {
					if (request != null) {
						getHandler().sendMessage(
								getHandler().obtainMessage(MSG_RESET_DONE,
										request));
					}
				}
			});
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_RESET_DONE:
			AccountSettingsRequest request = (AccountSettingsRequest) msg.obj;
			// On failure the server message is shown and the screen stays open so the user can
			// retry.
			if (!request.isSuccess()) {// 密码修改失败
				DialogUtils.showDefaultPrompt(this,
						request.getErrorMessage(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						}, null);
			} else {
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
		case R.id.submit:
			submitNewPassword();
			break;
		}
	}
}
