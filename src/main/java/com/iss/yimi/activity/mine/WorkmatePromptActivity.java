package com.iss.yimi.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;

/**
 * 新功能介绍: shown by AddFriendActivity the first time 同事 is opened. 立即体验 opens WorkmateActivity
 * in place of this screen; back just closes it.
 */
public class WorkmatePromptActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_workmate_prompt_activity);
		initViews();
	}

	private void initViews() {
		setTitle(getString(R.string.v3_service_workmate));
		setBtnLeft(R.drawable.btn_back, this);
		((TextView) findViewById(R.id.content)).setText("找到在同一家企业上班的同事，工作生活互相帮助。");
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.confirm:
			startOtherActivity(WorkmateActivity.class, null, true);
			break;
		}
	}
}
