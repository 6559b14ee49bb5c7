package com.iss.yimi.activity.mine;

import com.iss.mikejz.R;

/**
 * 新功能介绍: shown by AddFriendActivity the first time 老乡 is opened. 立即体验 opens TownsmanActivity
 * in place of this screen; back just closes it.
 */
public class TownsmanPromptActivity extends NearbyPromptActivity {

	public TownsmanPromptActivity() {
		super(R.string.townsman, "找到来自同一家乡的老乡，在外打工互相照应。", TownsmanActivity.class);
	}
}
