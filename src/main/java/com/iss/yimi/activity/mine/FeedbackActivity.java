/*
 * Lets a logged-in user type and submit feedback. initViews attaches two watchers to the text box:
 * one updates a used/maximum character counter, the other is a ButtonStateController built with
 * the text box as its validation item for the title-bar submit button. submitFeedback sends the
 * trimmed text and the device network type through MineInfoOperate; the callback posts the operate
 * to the handler, and handlerMessage shows either the server's txt_msg in a prompt that closes the
 * screen when clicked, or the error message in a prompt that does nothing. On resume it checks
 * login and closes if login does not return RESULT_OK.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.operate.MineInfoOperate;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.style.ButtonStyles;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <p>
 * Description: 意见反馈
 * </p>
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private final int submitMessage = 10000;
	private final int loginRequestCode = 20000;
	private EditText contentEdit = null;
	private TextView lengthText = null;

	/**
	 * 意见反馈
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_feedback_activity);
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		setTitle(getString(R.string.mine_feedback));
		setBtnLeft(R.drawable.btn_back, this);

		// The maximum comes from the resume_introduce_max_length resource and is only used in the
		// counter text here; nothing in this file stops longer input.
		final int maxLength = getResources().getInteger(
				R.integer.resume_introduce_max_length);

		contentEdit = (EditText) findViewById(R.id.feedback_content);
		lengthText = (TextView) findViewById(R.id.feedback_content_length);

		// set default length
		lengthText.setText(getString(R.string.edit_content_max_length, 0,
				maxLength));

		// 输入框发生变化时更新字数统计信息
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters of the untrimmed text, so spaces count too, e.g. "ab " shows
				// 3.
				lengthText.setText(getString(R.string.edit_content_max_length, s
						.toString().length(), maxLength));
			}
		});

		// 初始化发表按钮可点验证
		TextView submitBtn = (TextView) findViewById(R.id.include_title_operate_txt);
		ArrayList submitVlidateItems = new ArrayList();

		// The validation list holds only the content edit text, added through
		// ValidateHelper.addTextItem.
		final ButtonStateController buttonController = new ButtonStateController(
				submitBtn, this, ValidateHelper.addTextItem(submitVlidateItems,
						contentEdit));
		buttonController.setHandlerViewListener(ButtonStyles.listener);

		// Registered as a second text watcher so each edit reaches the button controller as well
		// as the counter.
		contentEdit.addTextChangedListener(buttonController);
		setOperateTxt(getString(R.string.submit), buttonController);
	}

	/**
	 *提交反馈
	 */
	private void submitFeedback() {
		String feedback = contentEdit.getText().toString().trim();
		// Trimming first means whitespace-only input gets the empty-feedback toast and no request
		// is sent.
		if (StringUtils.isEmptyString(feedback)) {
			DialogUtils.showToast(this, getString(R.string.error_feedback_null));
		} else {
			final MineInfoOperate operate = new MineInfoOperate();
			// 封装参数数据
			Bundle bundle = new Bundle();
			bundle.putString("content", feedback);
			bundle.putInt("network_type",
					DeviceInfo.getNetworkType(FeedbackActivity.this));
			// 异步调用服务接口
			operate.request(getApplicationContext(), bundle,
					new BaseOperate.OperateCallback() {
						@Override
						public void onFinished() {
							// 返回主线程执行
							if (operate != null) {
								getHandler().sendMessage(
										getHandler().obtainMessage(
												submitMessage, operate));
							}
						}
					});
		}
	}

	/**
	 * 服务返回，显示提示框
	 */
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case submitMessage:
			MineInfoOperate operate = (MineInfoOperate) msg.obj;
			JSONObject jsonObject = operate.getJson();
			// Success needs the result field to be exactly "ok"; a missing field defaults to ""
			// and falls into the error branch.
			if (jsonObject.optString("result", "").equals("ok")) {
				DialogUtils.showDefaultPrompt(this,
						jsonObject.optString("txt_msg"),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}, null);
			} else {
				// The empty click listener leaves the screen open with the typed text, so the user
				// can edit and submit again.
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

	/**
	 * If not login, start the login activity.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, loginRequestCode);
		}
	}

	/**
	 * 0-跳转登录后的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK return from login keeps the screen; only a non-OK return for loginRequestCode
		// closes it.
		if (resultCode == RESULT_OK) {
		} else {
			if (requestCode == loginRequestCode) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		// Submission is triggered by the include_title_txt_right view id, not by the left back
		// button.
		case R.id.include_title_txt_right:
			submitFeedback();
			break;
		default:
			break;
		}
	}
}
