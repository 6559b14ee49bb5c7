/*
 * Shows a prompt with a terms agreement that the user must accept. Each create stores false under
 * "frist_use_micun" in PrefsStore, so the flag changes as soon as the screen opens, not on
 * confirm. Confirm returns RESULT_OK to the caller only when the checkbox is ticked; otherwise a
 * prompt is shown and the screen stays. Tapping the terms text opens the license page in
 * WebViewActivity.
 */
package com.iss.yimi.activity.service;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.pelvano.android.core.b.PrefsStore;

public class MicunPromptActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox termsCheckBox;
	private TextView termsText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_micun_prompt_activity);
		PrefsStore.getInstance(getApplicationContext()).putBoolean("frist_use_micun", false);
		initViews();
	}

	private void initViews() {
		setTitle(getString(R.string.micun_title_square));
		termsCheckBox = (CheckBox) findViewById(R.id.yimi_terms_check);
		termsText = (TextView) findViewById(R.id.yimi_terms_msg);// 用户许可协议
		// Colours the agreement phrase green inside the read-agreement sentence, marking the text
		// that opens the terms.
		termsText.setText(StringUtils.highlightColor(getString(R.string.v3_register_read_agreement), getString(R.string.v3_register_agreement), getResources().getColor(R.color.v3_green)));
		termsText.setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			if (!termsCheckBox.isChecked()) {
				// 提示弹出框
				DialogUtils.showDefaultPrompt(this, getString(R.string.error_check_null), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, null);
				// Leaves without setting a result, so the screen stays open until the box is
				// ticked.
				return;
			}
			// The caller receives RESULT_OK only on this path; closing the screen any other way
			// sets no result here.
			setResult(RESULT_OK);
			finish();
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
