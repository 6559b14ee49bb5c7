/*
 * Shows a zhouxin intro screen that first writes false to the "frist_use_zhouxin" preference, then
 * sets up the title bar, loads instruction text from ConfigCache key "11", and removes underlines
 * from the phone-number link. Back and confirm clicks both finish with RESULT_OK, and the
 * right-hand "说明" text opens WebViewActivity on an instruction URL.
 */
package com.iss.yimi.activity.service;

import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.util.ConfigCache;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.StringUtils;
import com.pelvano.android.core.b.PrefsStore;

/**
 * 身份认证前出现的周薪介绍页面
 *
 */
public class MoneyNoZhouxinPromptActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_no_zhouxin_prompt_activity);

		PrefsStore ps = PrefsStore.getInstance(getApplicationContext());
		// MoneyZhouxinPromptActivity writes false to this same key in its own onCreate.
		ps.putBoolean("frist_use_zhouxin", false);
		initViews();
	}

	private void initViews() {
		setTitle("周薪");
		setOperateTxt("说明", this);
		setBtnLeft(R.drawable.btn_back, this);
		String strInstruction = ConfigCache.getInstruction2("11");

		TextView tvTel = (TextView) findViewById(R.id.kefu_tel);
		// Only text that already carries spans is changed; the span covers the whole text, from 0
		// to its length.
		if (tvTel.getText() instanceof Spannable) {
			NoUnderlineSpan noLine = new NoUnderlineSpan();
			Spannable spanText = (Spannable) tvTel.getText();
			tvTel.setLinkTextColor(getResources().getColor(
					R.color.v5_fanxian_green));
			spanText.setSpan(noLine, 0, spanText.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// When the cached instruction is empty, the layout's own text stays.
		if (!StringUtils.isEmptyString(strInstruction)) {
			TextView tvInstruction = (TextView) findViewById(R.id.content);
			tvInstruction.setText(strInstruction);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			// Back also reports RESULT_OK, so MoneyZhouxinPromptActivity, which launched this
			// screen, treats leaving here as success and finishes itself.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.include_title_txt_right:// 周薪说明
			bundle = new Bundle();
			bundle.putString("title", "周薪说明");
			bundle.putString("url", ApiUrls.getInstructionUrl(6));
			startOtherActivity(WebViewActivity.class, bundle, false);
			break;
		case R.id.confirm:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
