/*
 * Hosts a single OffStoreFragment in R.id.content, built from the intent extras minus "title". On
 * a fresh start the activity creates the fragment, adds it and runs the transaction at once. After
 * recreation it reuses the restored fragment and only sets its visible hint and description
 * callback again. The activity is also the click listener for the back button and for item_group2
 * views, which open StoreDetailActivity with the pid stored in the view's tag.
 */
package com.iss.yimi.activity.work;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseFragmentActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.work.util.ResultCallback;
import com.iss.yimi.activity.work.fragment.OffStoreFragment;
import com.iss.yimi.util.StringUtils;

public class OfflineActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Bundle extras;

	private OffStoreFragment offStoreFragment;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.hot_words_activity);
		initialize();
	}

	private String title = "";

	private void initialize() {
		extras = getIntent().getExtras();
		title = extras.getString("title");
		setTitle(title);
		setBtnLeft(R.drawable.btn_back, this);
		// The title is used only for this screen, so the fragment's bundle goes without it.
		extras.remove("title");

		offStoreFragment = (OffStoreFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if (offStoreFragment != null) {
			// Restored after recreation: reuse it and set its visible hint and callback again.
			offStoreFragment.setUserVisibleHint(true);
			offStoreFragment.setCallbackofDescription(descriptionCallback);
			return;
		}
		offStoreFragment = OffStoreFragment.newInstance(extras);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		offStoreFragment.setUserVisibleHint(true);
		offStoreFragment.setCallbackofDescription(descriptionCallback);

		transaction.add(R.id.content, offStoreFragment);

		transaction.commitAllowingStateLoss();

		getSupportFragmentManager().executePendingTransactions();
	}

	public ResultCallback descriptionCallback = new ResultCallback() {
		@Override
		public void onResult(int is_display, final String path) {
			// Only is_display 1 adds the action; its page title is this title plus the description
			// string, and a leading slash on path is dropped because the base already ends in one.
			if (is_display == 1) {
				setOperateTxt(getString(R.string.v4_work_hot_description),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("title",
										title +getString(R.string.v4_work_hot_description));
								StringBuilder stringBuilder = new StringBuilder(
										"https://api.sample-jobs.example:443/");
								if (path.startsWith("/")) {
									stringBuilder.append(path.substring(1));
								} else {
									stringBuilder.append(path);
								}
								bundle.putString("url",
										stringBuilder.toString());
								startOtherActivity(WebViewActivity.class,
										bundle, false);
							}
						});
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.item_group2:
			String pid = (String) v.getTag();
			// A blank or missing tag is ignored, so no detail page opens.
			if (!StringUtils.isBlank(pid)) {
				Bundle bundle = new Bundle();
				bundle.putString("pid", pid);
				startOtherActivity(StoreDetailActivity.class, bundle);
			}
			break;
		}
	}
}
