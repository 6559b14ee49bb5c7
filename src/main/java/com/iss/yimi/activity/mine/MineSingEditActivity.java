/*
 * Edits the user's one-line signature, capped at the mine_sign_max_length resource, with a live
 * length counter and a save button in the title bar. The title and starting text come from the
 * intent extras, and the starting text is kept in originalContent. Save, back and the overridden
 * finish all compare the current text against originalContent. A changed text is sent through
 * AccountInfoOperate, and on success the trimmed text is returned under REQUEST_CONTENT_KEY with
 * RESULT_OK. Closing with unsaved changes asks whether to save or give up, and a missing login
 * opens LoginActivity first.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.operate.AccountInfoOperate;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.style.ButtonStyles;

import java.util.ArrayList;

/**
 * 个性签名
 * 
 */
public class MineSingEditActivity extends BaseActivity implements View.OnClickListener
{
	// 传递Title的KEY
	public static final String TITLE_KEY = "title";
	// 传递内容的KEY
	public static final String CONTENT_KEY = "content";
	// 返回时的请求内容
	public static final String REQUEST_CONTENT_KEY = "request_content";

	/**
	 * Handler code for the save response.
	 */
	private final int SAVE_MSG = 10000;
	// 登录信息
	private final int LOGIN_REQUEST_CODE = 20000;

	// 原来的内容
	private String originalContent = null;

	private EditText contentEdit = null;

	private TextView lengthView = null;
	
	// 最大长度
	private int maxLength = 20;
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mine_sign_edit_activity);
		initViews();
	}
	
	private void initViews()
	{
		this.setTitle(getString(R.string.mine_detail_sign));
		this.setBtnLeft(R.drawable.btn_back, this);

		// Read before the filter, the counter and setContentText are set up, since all three
		// depend on the cap.
		maxLength = getResources().getInteger(R.integer.mine_sign_max_length);
		contentEdit = (EditText) this.findViewById(R.id.mine_sign);
		this.lengthView = (TextView) this.findViewById(R.id.mine_sign_length);
		this.lengthView.setText(this.getString(R.string.edit_content_max_length, 0, maxLength));
		// 设置输入过滤器
		contentEdit.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// 回车
				if("\n".equals(source)) {
					return "";
				}
				// 长度
				int keep = maxLength - (dest.length() - (dend - dstart));
				// Nothing fits, so the whole insertion is dropped.
				if (keep <= 0) {
					return "";
				}
				if (keep < end - start) {
					return source.subSequence(start, start + keep);
				}
				// Returning source unchanged accepts the whole insertion.
				return source;
			 }
		} } );
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current text length against the cap after every change.
				lengthView.setText(getString(R.string.edit_content_max_length, s.toString().length(), maxLength));
			}
		});
		if (null != getIntent().getExtras()) {
			this.setTitle(getIntent().getExtras().getString(TITLE_KEY));
			this.setContentText(getIntent().getExtras().getString(CONTENT_KEY));
		}
		TextView okView = (TextView) this.findViewById(R.id.include_title_operate_txt);
		// The controller takes the edit text as its validated item and also listens to its
		// changes, so the save button's state follows the text.
		ButtonStateController controller = new ButtonStateController(okView, this, ValidateHelper.addTextItem(new ArrayList(), contentEdit));
		controller.setHandlerViewListener(ButtonStyles.listener);
		contentEdit.addTextChangedListener(controller);
		this.setOperateTxt(getString(R.string.save), controller);
	}


	private void setContentText(String text)
	{
		// Null and empty both leave an empty field.
		if (!TextUtils.isEmpty(text)) {
			// 超过设定长度，则截取为默认长度
			if (text.length() > maxLength) {
				text = text.substring(0, maxLength);
			}
			contentEdit.setText(text);
			contentEdit.setSelection(text.length());
		} else {
			contentEdit.setText("");
		}
		// Read back from the field after truncation, so an untouched over-long value still
		// compares equal later; a 25-character signature with a cap of 20 is stored as its first
		// 20 characters.
		originalContent = contentEdit.getText().toString();
	}

	/**
	 * 保存签名档
	 */
	private void saveSignature()
	{
		// originalContent is set only by setContentText, which runs only when extras exist;
		// without extras it stays null, so every save sends a request and every close shows the
		// prompt.
		String text = contentEdit.getText().toString();
		// 没有修改，直接返回
		if (null != originalContent && originalContent.equals(text)) {
			// The overridden finish also sees unchanged text here, so it closes without the
			// prompt.
			this.finish();
			return;
		}
		final AccountInfoOperate operate = new AccountInfoOperate();
		Bundle bundle = new Bundle();
		// The text is sent as typed, while the value returned to the caller is trimmed.
		bundle.putString("signature", text);
		bundle.putString("operation_type", "0");
		operate.request(this.getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
			public void onFinished() {
				if (null != operate) {
					getHandler().sendMessage(getHandler().obtainMessage(SAVE_MSG, operate));
				}
			}
		});
	}

	protected void handlerMessage(Message msg)
	{
		switch (msg.what) {
		case SAVE_MSG:
			AccountInfoOperate operate = (AccountInfoOperate) msg.obj;
			if (operate.verifyLoginAndToast(this)) {
				// Updating originalContent before finish makes the overridden finish see no change
				// and close without prompting.
				originalContent = contentEdit.getText().toString();
				// 修改
				Intent intent = new Intent();
				intent.putExtra(REQUEST_CONTENT_KEY, contentEdit.getText().toString()
						.trim());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		// 保存
		case R.id.include_title_txt_right:
			saveSignature();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			// Opened with a request code so the login outcome reaches onActivityResult.
			this.startOtherActivity(LoginActivity.class, null, LOGIN_REQUEST_CODE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 未成功，直接返回
		if (RESULT_OK != resultCode) {
			if (LOGIN_REQUEST_CODE == requestCode) {
				// Restoring the original text lets the finish below close without the save prompt.
				contentEdit.setText(originalContent);
				this.finish();
			}
			return;
		}

		switch (requestCode) {
		//	登录处理
		case LOGIN_REQUEST_CODE:
			// After a successful login, the save is attempted again only if the text was edited.
			if (null != originalContent && !originalContent.equals(contentEdit.getText().toString())) {
				this.saveSignature();
			}
			break;
		default:
			break;
		}
	}
	
	public void finish() {
		String text = contentEdit.getText().toString();
		// 没有修改，直接返回
		if (null != originalContent && originalContent.equals(text)) {
			super.finish();
			return;
		}
		// Save calls saveSignature, which closes the screen only after a successful response; give
		// up bypasses the comparison by calling the base finish.
		DialogUtils.showIconPromptTwoButtons(this, 0, getString(R.string.prompt),
				getString(R.string.prompt_give_up_edit), getString(R.string.save), getString(R.string.give_up),
				new View.OnClickListener() {
					public void onClick(View arg0) {
						saveSignature();
					}
				}, new View.OnClickListener() {
					public void onClick(View arg0) {
						// Giving up restores the text and closes without asking again.
						contentEdit.setText(originalContent);
						MineSingEditActivity.super.finish();
					}
				});
	}
	


}
