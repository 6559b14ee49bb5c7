package com.iss.yimi.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;

/**
 * 新功能介绍: shown by AddFriendActivity (and FindFriend) the first time 附近的人 is opened. 立即体验 opens NearbyActivity
 * in place of this screen; back just closes it.
 */
public class NearbyPromptActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_nearby_prompt_activity);
		initViews();
	}

	private void initViews() {
		setTitle(getString(R.string.nearby));
		setBtnLeft(R.drawable.btn_back, this);
		((TextView) findViewById(R.id.content)).setText("看看附近的工友，认识身边的新朋友。");
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.confirm:
			startOtherActivity(NearbyActivity.class, null, true);
			break;
		}
	}
}
