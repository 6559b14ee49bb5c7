/*
 * Hosts a single HotWordPrizeFragment in R.id.content and hands it the intent extras, with the
 * "title" entry moved to "hotName". On a fresh start the activity creates the fragment, adds it
 * and runs the transaction at once. After recreation it reuses the fragment the manager restored
 * and only sets its visible hint and description callback again. descriptionCallback adds a
 * title-bar action that opens a web page when the fragment reports is_display 1, and activity
 * results pass to ShareManager before the base class.
 */
package com.iss.yimi.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseFragmentActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.work.util.ResultCallback;
import com.iss.yimi.activity.work.fragment.HotWordPrizeFragment;
import com.iss.yimi.social.ShareManager;

public class HotWordsPrizeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Bundle extras;

	private HotWordPrizeFragment prizeFragment;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.hot_words_activity);
		initialize();
	}

	private String title = "";
	private String hotId = "";

	private void initialize() {
		extras = getIntent().getExtras();
		title = extras.getString("title");
		hotId = extras.getString("hot_id");
		setTitle(title);
		setBtnLeft(R.drawable.btn_back, this);
		extras.remove("title");
		// The page title reaches the fragment under "hotName" instead of "title".
		extras.putString("hotName", title);

		prizeFragment = (HotWordPrizeFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if (prizeFragment != null) {
			// Restored after recreation: reuse it and set its visible hint and callback again.
			prizeFragment.setUserVisibleHint(true);
			prizeFragment.setCallbackofDescription(descriptionCallback);
			return;
		}
		prizeFragment = HotWordPrizeFragment.newInstance(extras);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		prizeFragment.setUserVisibleHint(true);
		prizeFragment.setCallbackofDescription(descriptionCallback);

		transaction.add(R.id.content, prizeFragment);

		transaction.commitAllowingStateLoss();

		// Running the pending transaction here attaches the fragment before initialize returns,
		// rather than on a later pass.
		getSupportFragmentManager().executePendingTransactions();
	}

	public ResultCallback descriptionCallback = new ResultCallback() {
		@Override
		public void onResult(int is_display, final String path) {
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
								// A leading slash is dropped because the base already ends in one:
								// "/x" and "x" both yield the base plus "x".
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ShareManager sees every result first, and the base class then handles it as well.
		ShareManager.getInstance().onActivityResult(requestCode, resultCode,
				data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		}
	}

}
