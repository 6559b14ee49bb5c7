package com.iss.yimi.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;

/**
 * 新功能介绍: shown by AddFriendActivity (and FindFriend) the first time 附近的人 is opened. 立即体验 opens NearbyActivity
 * in place of this screen; back just closes it. The townsman and workmate prompts are the same screen
 * with their own title, text and target.
 */
public class NearbyPromptActivity extends BaseActivity implements View.OnClickListener {

	private final int titleId;
	private final String description;
	private final Class<?> target;

	public NearbyPromptActivity() {
		this(R.string.nearby, "看看附近的工友，认识身边的新朋友。", NearbyActivity.class);
	}

	protected NearbyPromptActivity(int titleId, String description, Class<?> target) {
		this.titleId = titleId;
		this.description = description;
		this.target = target;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_nearby_prompt_activity);
		initViews();
	}

	private void initViews() {
		setTitle(getString(titleId));
		setBtnLeft(R.drawable.btn_back, this);
		((TextView) findViewById(R.id.content)).setText(description);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.confirm:
			startOtherActivity(target, null, true);
			break;
		}
	}
}
