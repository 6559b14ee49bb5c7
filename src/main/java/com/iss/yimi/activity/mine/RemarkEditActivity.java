/*
 * Edits the remark shown for a roster contact. Title, account and current remark come from intent
 * extras, and the remark is prefilled only when it differs from the account with its domain
 * stripped, so a remark that is just the phone part shows an empty field. The "over" action saves
 * a non-blank trimmed remark to the roster through the XMPP connection and returns RESULT_OK; with
 * no account the screen just closes.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;

import org.a.a.aj;

public class RemarkEditActivity extends BaseActivity  implements View.OnClickListener{
	public static final String TITLE_KEY = "title";
	public static final String CONTENT_KEY = "content";
	public static final String ACCOUNT_KEY = "account";
	/** 定义UI控件：昵称输入框、输入框的清空按钮 */
	private EditText nickNameEdit;
	private ImageView clearButton;
	/**
	 * Full account from ACCOUNT_KEY; stays null when the intent has no extras.
	 */
	private String account = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_remark_edit_activity);
		initView();
	}

	private void setRemarkText(String remark) {
		if (!TextUtils.isEmpty(remark)) {
			nickNameEdit.setText(remark);
			// Puts the cursor after the last character so typing continues the existing remark.
			nickNameEdit.setSelection(remark.length());
		} else {
			nickNameEdit.setText("");
		}
	}
	
	private void initView() {
		
		setBtnLeft(R.drawable.btn_back,this);
		nickNameEdit = (EditText) findViewById(R.id.user_info_nicke_name);
		clearButton = (ImageView) findViewById(R.id.user_info_clear_nick_name);
		clearButton.setOnClickListener(this);
		
		if(getIntent().getExtras() != null){
			setTitle(getIntent().getExtras().getString(RemarkEditActivity.TITLE_KEY));
			account = getIntent().getExtras().getString(RemarkEditActivity.ACCOUNT_KEY);
			String content = getIntent().getExtras().getString(RemarkEditActivity.CONTENT_KEY);
			String phone = ContactManager.getInstance().stripDomain(account);
			// A remark equal to the stripped account is treated as no remark and leaves the field
			// empty.
			if(content != null && !content.equals(phone)){
				setRemarkText(content);
			}
		}
		setOperateTxt(getString(R.string.over), this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.user_info_clear_nick_name:{
				if (!TextUtils.isEmpty(nickNameEdit.getText().toString())) {
					nickNameEdit.setText("");
				}
				break;
			}
			case R.id.include_title_txt_right:{
				// Whitespace-only input counts as empty: a toast is shown and the screen stays
				// open.
				if(StringUtils.isEmptyString(nickNameEdit.getText().toString().trim())){
					DialogUtils.showToast(getApplicationContext(), "备注名不能为空");
					return;
				}
				if(StringUtils.isEmptyString(account)){
					// Nothing is saved and no result is set, so the caller gets the default
					// RESULT_CANCELED.
					finish();
				}else{
					aj conn = XmppConnectionManager.getInstance().getConnection(getApplicationContext());
					// The trimmed text is what gets saved, so leading and trailing spaces are
					// dropped.
					ContactManager.getInstance().updateRosterName(conn, account, nickNameEdit.getText().toString().trim());
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
			}
			case R.id.include_title_btn_left:{
				finish();
				break;
			}
		}
	}

}
