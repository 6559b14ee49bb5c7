/*
 * Hosts one HotWordFragment in R.id.content and passes it the intent extras, minus "title", which
 * becomes the screen title. The fragment reports through descriptionCallback whether a description
 * is to be shown. When is_display is 1, the activity adds a title-bar action that opens a web page
 * at the fixed host joined with the given path. The back button closes the screen.
 */
package com.iss.yimi.activity.work;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseFragmentActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.work.util.ResultCallback;
import com.iss.yimi.activity.work.fragment.HotWordFragment;
import com.iss.yimi.util.LogUtils;

public class HotWordsActivity extends BaseFragmentActivity implements View.OnClickListener {

	private HotWordFragment fragment;
	private Bundle args;
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_words_activity);
		initFragment();
	}

	private void initFragment() {
		// Expects extras to be present; the title is read here before it is removed from them.
		args = getIntent().getExtras();
		title = args.getString("title");
		setTitle(title);
		setBtnLeft(R.drawable.btn_back, this);
		// Removing the title means the fragment receives only the remaining arguments.
		args.remove("title");
		fragment = (HotWordFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment != null) {
			// Restored after recreation: reuse it and set its visible hint and callback again.
			fragment.setUserVisibleHint(true);
			fragment.setCallbackofDescription(descriptionCallback);
			return;
		}
		fragment = HotWordFragment.newInstance(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The hint and callback are set before the fragment is added, so a report made while the
		// fragment attaches is not lost.
		fragment.setUserVisibleHint(true);
		fragment.setCallbackofDescription(descriptionCallback);
		transaction.add(R.id.content, fragment);
		transaction.commitAllowingStateLoss();
		// Runs the add at once, so the fragment is attached when initFragment returns.
		getSupportFragmentManager().executePendingTransactions();
	}
	public ResultCallback descriptionCallback = new ResultCallback() {

		@Override
		public void onResult(final int is_display, final String url) {
			LogUtils.e("HotWordsEntryCashbackActivity","refreshDescription is_display:"+is_display);
			if(is_display == 1){//需要显示说明
				LogUtils.e("HotWordsEntryCashbackActivity","refreshDescription");
				setOperateTxt(getString(R.string.v4_work_hot_description), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The page title is the screen title followed by the description label.
						bundle.putString("title", title
								+ getString(R.string.v4_work_hot_description));
						StringBuilder builder = new StringBuilder();
						builder.append("https://api.jobs.example:443/");
						// Drops a leading slash so the host's slash is not doubled: "/a/b" becomes
						// host plus "a/b", while "a/b" is appended unchanged.
						if(url.startsWith("/")){
							builder.append(url.substring(1));
						}else{
							builder.append(url);
						}
						bundle.putString("url",builder.toString());
						startOtherActivity(WebViewActivity.class, bundle,false);
					}
				});
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			this.finish();
			break;

		}
	}
}
