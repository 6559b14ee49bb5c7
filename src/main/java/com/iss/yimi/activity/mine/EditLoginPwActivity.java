/*
 * Lets a logged-in user change the login password. Login is required: onResume opens LoginActivity
 * with REQUEST_LOGIN when there is no login info, a non-OK result closes the screen, and an OK
 * result refreshes the fields. When the stored password equals DEFAULT_PASSWORD, the
 * current-password field is disabled and that value is sent as the old password. Save validates
 * the three inputs in a fixed order and sends UpdatePasswordOperate. On success handlerMessage
 * stores the new password, logs out, saves the user, logs in again and finishes.
 */
package com.iss.yimi.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.operate.UpdatePasswordOperate;
import com.iss.yimi.model.User;
import com.iss.yimi.module.CallBackActivity;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.iss.yimi.validate.style.ButtonStyles;
import com.iss.yimi.widget.dialog.LoadingDialog;
import com.pelvano.android.core.ui.inject.annotation.Inject;

import java.util.ArrayList;
import java.util.List;

/*
 * 修改登陆密码
 */
public class EditLoginPwActivity extends CallBackActivity implements
		View.OnClickListener {
	/**
	 * Message what used to route the UpdatePasswordOperate result to handlerMessage.
	 */
	private final int MSG_CHANGE_PASSWORD = 10000; // 修改密码请求

	private EditText currentPwInput;
	private EditText newPwInput;
	private EditText confirmPwInput;

	private User currentUser;
	/**
	 * Request code for LoginActivity, checked in onActivityResult.
	 */
	private final int REQUEST_LOGIN = 20000;

	/**
	 * Matching this value against the stored user password decides whether the old-password field
	 * is required.
	 */
	private final String DEFAULT_PASSWORD = "yimiwork"; // 密码为 yimiwork时不需要输入原密码

	@Inject
	public LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_login_pw_activity);

		bindViews();
		setupTitleAndWatchers();

		// Without login info the refresh is deferred: onResume opens login, and onActivityResult
		// refreshes after a successful return.
		if (UserManager.getInstance().hasLoginInfo(this)) {
			refreshPasswordFieldState();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 没登录的情况下直接跳转登陆先
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null,
					REQUEST_LOGIN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result finishes the screen only for the login request. Other request codes are
		// ignored.
		if (resultCode != RESULT_OK) {
			if (requestCode == REQUEST_LOGIN) {
				finish(); // 没有登陆信息不能成功进入
			}
		} else {
			switch (requestCode) {
			case REQUEST_LOGIN:
				refreshPasswordFieldState(); // 刷新 密码状态
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 绑定界面布局
	 */
	private void bindViews() {
		currentPwInput = (EditText) findViewById(R.id.myinfo_current_text);
		newPwInput = (EditText) findViewById(R.id.myinfo_new_text);
		confirmPwInput = (EditText) findViewById(R.id.myinfo_new_text_sure);
	}

	/**
	 * 初始化标题栏和输入框的变化监听
	 */
	private void setupTitleAndWatchers() {
		setTitle(getResources().getString(R.string.safety_edit_login_pw));
		setBtnLeft(R.drawable.btn_back, this);

		// ButtonStateController watches the three inputs and applies ButtonStyles.listener to the
		// save text. The same controller is passed to setOperateTxt as the save text's click
		// listener.
		TextView rightBtn = (TextView) findViewById(R.id.include_title_operate_txt); // 保存
		List<ValidateItem> widgets = new ArrayList<ValidateItem>();
		widgets = ValidateHelper.addTextItem(widgets, currentPwInput);
		widgets = ValidateHelper.addTextItem(widgets, newPwInput);
		widgets = ValidateHelper.addTextItem(widgets, confirmPwInput);

		ButtonStateController btnController = new ButtonStateController(
				rightBtn, this, widgets);
		btnController.setHandlerViewListener(ButtonStyles.listener); // 设置属性

		currentPwInput.addTextChangedListener(btnController);
		newPwInput.addTextChangedListener(btnController);
		confirmPwInput.addTextChangedListener(btnController);

		setOperateTxt(getString(R.string.save), btnController);
	}

	/**
	 * 根据用户的密码刷新密码设置的输入框状态
	 */
	private void refreshPasswordFieldState() {
		currentUser = UserManager.getInstance().loadUser(EditLoginPwActivity.this); // 用户信息
		// A null user leaves both fields in their current state.
		if (currentUser != null) {
			// 密码为 yimiwork时不需要输入原密码
			if (DEFAULT_PASSWORD.equals(currentUser.getPassword())) {
				// With the default password, the old-password row is greyed with v3_bg, made
				// disabled and unfocusable, and focus moves to the new password. The else branch
				// restores the white background and input, for when the password is no longer the
				// default.
				findViewById(R.id.myinfo_current_bg).setBackgroundColor(
						getResources().getColor(R.color.v3_bg));
				currentPwInput.setEnabled(false);
				currentPwInput.setFocusable(false);
				newPwInput.requestFocus();
			} else {
				// 普通修改密码
				findViewById(R.id.myinfo_current_bg).setBackgroundColor(
						getResources().getColor(R.color.v3_white));
				currentPwInput.setEnabled(true);
				currentPwInput.setFocusable(true);
			}
		}
	}

	/**
	 * 提交密码更改
	 */
	private void submitPasswordChange() {
		String oldPass = null;
		// The enabled state set by refreshPasswordFieldState decides where the old password comes
		// from. A disabled field means DEFAULT_PASSWORD is sent.
		if (currentPwInput.isEnabled()) {
			oldPass = currentPwInput.getEditableText().toString();
		} else {
			oldPass = DEFAULT_PASSWORD;
		}
		// Checks run in this order and stop at the first failure: old password non-empty, new
		// password non-empty and at least password_min_length, confirmation non-empty and at least
		// that length, then new and confirmation equal. For example, with a minimum of 6, a
		// five-character new password shows the length error and nothing is sent. Each prompt's
		// button clears the offending field, focuses it and toggles the soft keyboard.
		String newPasswordStr = newPwInput.getEditableText().toString();
		String confirmPassword = confirmPwInput.getEditableText().toString();
		// 检查密码有效性
		if (StringUtils.isEmptyString(oldPass)) {
			DialogUtils.showDefaultPrompt(this, "请输入当前登录密码！",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentPwInput.setText("");
							currentPwInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		}

		int minLength = getResources().getInteger(R.integer.password_min_length);
		if (StringUtils.isEmptyString(newPasswordStr)) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_length_null),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							newPwInput.setText("");
							newPwInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		} else if (newPasswordStr.length() < minLength) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_length_error),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							newPwInput.setText("");
							newPwInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		}
		if (StringUtils.isEmptyString(confirmPassword)) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_again_null),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmPwInput.setText("");
							confirmPwInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		} else if (confirmPassword.length() < minLength) {
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_again_length_error),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmPwInput.setText("");
							confirmPwInput.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, null);
			return;
		}
		// 确认2次密码是否一致
		if (!newPasswordStr.equals(confirmPassword)) {
			// On a mismatch the prompt's button does nothing, so both entries stay as typed.
			DialogUtils.showDefaultPrompt(this,
					getString(R.string.error_pw_different),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, null);
			return;
		}

		// 更改密码
		final UpdatePasswordOperate operate = new UpdatePasswordOperate();
		Bundle params = new Bundle();
		// Only the old and new passwords are sent. The confirmation is checked locally only.
		params.putString("old_password", oldPass);
		params.putString("new_password",
				newPasswordStr);

		operate.request(this.getApplicationContext(), params,
				new BaseOperate.OperateCallback() {

					@Override
					public void onFinished() {
						if (operate != null) {
							getHandler().sendMessage(
									getHandler().obtainMessage(
											MSG_CHANGE_PASSWORD, operate));
						}
					}
				});
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_CHANGE_PASSWORD:
			final UpdatePasswordOperate operate = (UpdatePasswordOperate) msg.obj;
			// The new password is read from the input again at response time. The updated user is
			// saved after logout and before audoLogin, so the login that follows uses the record
			// holding the new password.
			if (operate.isSuccess()) {
				//更改成功，退出登陆，并且让用户重新登录一次。 
				User user = UserManager.getInstance()
						.loadUser(EditLoginPwActivity.this);
				user.setPassword(newPwInput.getEditableText().toString());
				UserManager.getInstance().logout(EditLoginPwActivity.this);
				UserManager.getInstance()
						.saveUser(EditLoginPwActivity.this, user);
				UserManager.getInstance().audoLogin(EditLoginPwActivity.this);
				finish();
			} else {
				// On failure the operate's error message is shown and the screen stays open for
				// another try.
				DialogUtils.showDefaultPrompt(this, operate.getErrorMessage(),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}, null);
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

		case R.id.include_title_txt_right:
			submitPasswordChange();
			break;
		}
	}

	@Override
	public void showLoading() {
		loadingDialog.showProgress();
	}

	@Override
	public void dismissLoading() {
		loadingDialog.hideProgress();
	}
}
