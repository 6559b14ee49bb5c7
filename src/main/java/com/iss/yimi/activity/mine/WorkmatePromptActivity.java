package com.iss.yimi.activity.mine;

import com.iss.mikejz.R;

/**
 * 新功能介绍: shown by AddFriendActivity the first time 同事 is opened. 立即体验 opens WorkmateActivity
 * in place of this screen; back just closes it.
 */
public class WorkmatePromptActivity extends NearbyPromptActivity {

	public WorkmatePromptActivity() {
		super(R.string.v3_service_workmate, "找到在同一家企业上班的同事，工作生活互相帮助。", WorkmateActivity.class);
	}
}
