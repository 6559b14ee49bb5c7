/*
 * Shows hot-word content for a "today" page and a "tomorrow" page in a two-page ViewPager, set up
 * from the launching intent's extras. initialize reads the extras, builds the tab views and pager,
 * then sends a SimpleWorkRequest with city_id and hot_id. Its reply comes back through
 * handlerMessage and sets both tab labels and whether the tomorrow prompt image shows. The pager
 * adapter creates or adopts the two fragments, each given a copy of the extras plus a "day" value,
 * and wires them. Both get descriptionCallback, which can add a title-bar action opening a web
 * page, and only the today page can jump to tomorrow. The today page's hasTomorrow flag mirrors
 * the prompt image, so it is set both at wiring time and when the reply arrives.
 */
package com.iss.yimi.activity.work;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.BaseFragmentActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.work.request.SimpleWorkRequest;
import com.iss.yimi.activity.work.util.ResultCallback;
import com.iss.yimi.activity.work.fragment.HotWordKuaiFragment;
import com.iss.yimi.util.LogUtils;

import org.json.JSONObject;

public class HotWordsKuaiActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;

	/**
	 * Message code for the hot-word request; because it is a final field with a constant value,
	 * handlerMessage can use it as a case label.
	 */
	private final int requestCode = 10000;

	private Button todayButton, tomorrowButton;
	/**
	 * Shown when the reply's count is above zero and hidden once the tomorrow page is selected;
	 * its visibility is what setHasTomorrow receives.
	 */
	private ImageView tomorrowPromptImage;

	/**
	 * Cached so the adapter hands out and wires one instance per page; null until getItem creates
	 * them or instantiateItem adopts restored ones.
	 */
	private HotWordKuaiFragment todayFragment, tomorrowFragment;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.hot_words_kuai_activity);
		initialize();
	}

	private void initialize() {
		// readExtras must run first, since setupViews and loadHotWords both read extras and each
		// stops early when it is null.
		readExtras();
		setupViews();
		loadHotWords();
	}

	private Bundle extras = null;

	private void readExtras() {
		if (getIntent() != null) {
			extras = getIntent().getExtras();
		}
	}

	private String title = "";

	private void setupViews() {
		// Without extras there is no title or query, so the activity shows a toast and finishes
		// before any view is looked up.
		if (extras == null) {
			Toast.makeText(this, "参数丢失", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		title = extras.getString("title");
		setTitle(title);
		setTitle(extras.getString("title"));
		setBtnLeft(R.drawable.btn_back, this);
		// Removing "title" here means the bundles the adapter copies for each page carry only the
		// remaining extras.
		extras.remove("title");

		todayButton = (Button) findViewById(R.id.select_today);
		tomorrowButton = (Button) findViewById(R.id.select_tomorrow);
		tomorrowPromptImage = (ImageView) findViewById(R.id.select_tomorrow_prompt);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new HotWordsKuaiPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Position 0 is today and 1 is tomorrow; the selected tab gets the select style
				// and the other gets the default one, and opening tomorrow hides its prompt image.
				switch (arg0) {
				case 0:
					todayButton.setTextAppearance(HotWordsKuaiActivity.this, R.style.select_button_select);
					tomorrowButton.setTextAppearance(HotWordsKuaiActivity.this, R.style.select_button_default);
					break;
				case 1:
					tomorrowButton.setTextAppearance(HotWordsKuaiActivity.this, R.style.select_button_select);
					todayButton.setTextAppearance(HotWordsKuaiActivity.this, R.style.select_button_default);
					tomorrowPromptImage.setVisibility(View.GONE);
					break;
				}
			}
		});

		findViewById(R.id.select_today_click).setOnClickListener(this);
		findViewById(R.id.select_tomorrow_click).setOnClickListener(this);

		todayButton.setClickable(false);
		tomorrowButton.setClickable(false);
	}

	private void loadHotWords() {
		if (extras == null) {
			return;
		}
		// The request carries only city_id and hot_id; handlerMessage receives it back as msg.obj
		// under requestCode.
		SimpleWorkRequest workRequest = new SimpleWorkRequest();
		Bundle bundle = new Bundle();
		bundle.putString("city_id", extras.getString("city_id"));
		bundle.putString("hot_id", extras.getString("hot_id"));
		workRequest.request(this, bundle, getHandler(), requestCode);
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case requestCode:
			SimpleWorkRequest workRequest = (SimpleWorkRequest) msg.obj;
			// When the check fails, nothing on screen changes.
			if (workRequest != null && workRequest.checkResult(this)) {
				JSONObject result = workRequest.getResultJson();
				LogUtils.e("HotWordsKuaiActivity", "json:" + result.toString());
				todayButton.setText(result.optString("today"));
				tomorrowButton.setText(result.optString("tomorrow"));
				// optInt yields 0 when "count" is absent, so for example a count of 3 shows the
				// prompt, while 0 or a missing count hides it.
				tomorrowPromptImage.setVisibility(result.optInt("count") > 0 ? View.VISIBLE : View.GONE);
				// The today page may not be created yet; in that case wirePage copies the image's
				// visibility when the page is created.
				if (todayFragment != null) {
					todayFragment.setHasTomorrow(tomorrowPromptImage.getVisibility() == View.VISIBLE);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_today_click:
			viewPager.setCurrentItem(0);
			break;
		case R.id.select_tomorrow_click:
			viewPager.setCurrentItem(1);
			break;
		case R.id.include_title_btn_left:
			finish();
			break;
		}
	}

	/**
	 * Fragments call this with is_display and a path; only is_display 1 adds the title-bar action,
	 * whose click opens WebViewActivity titled with this page's title plus the description string.
	 */
	public ResultCallback descriptionCallback = new ResultCallback() {
		@Override
		public void onResult(int is_display, final String path) {
			LogUtils.e("HotWordsEntryCashbackActivity", "refreshDescription is_display:" + is_display);
			if (is_display == 1) {
				LogUtils.e("HotWordsEntryCashbackActivity", "refreshDescription");
				setOperateTxt(getString(R.string.v4_work_hot_description), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("title", title + getString(R.string.v4_work_hot_description));
						StringBuilder stringBuilder = new StringBuilder("https://api.sample-jobs.example:443/");
						// The base address already ends in a slash, so one leading slash is
						// dropped: "/a/b" and "a/b" both end up as the base plus "a/b".
						if (path.startsWith("/")) {
							stringBuilder.append(path.substring(1));
						} else {
							stringBuilder.append(path);
						}
						bundle.putString("url", stringBuilder.toString());
						startOtherActivity(WebViewActivity.class, bundle, false);
					}
				});
			}
		}
	};

	private class HotWordsKuaiPagerAdapter extends FragmentPagerAdapter {

		public HotWordsKuaiPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = null;
			switch (arg0) {
			case 0:
				if (todayFragment == null) {
					// Copying the extras keeps each page's "day" value separate and leaves the
					// activity's own bundle unchanged.
					Bundle bundle = new Bundle(extras);
					bundle.putString("day", "today");
					todayFragment = HotWordKuaiFragment.newInstance(bundle);
					wirePage(todayFragment, 0);
				}
				fragment = todayFragment;
				break;
			case 1:
				if (tomorrowFragment == null) {
					Bundle bundle = new Bundle(extras);
					bundle.putString("day", "tomorrow");
					tomorrowFragment = HotWordKuaiFragment.newInstance(bundle);
					wirePage(tomorrowFragment, 1);
				}
				fragment = tomorrowFragment;
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// For a fresh page, super returns the instance getItem just cached, so neither branch
			// runs and the page is not wired twice.
			HotWordKuaiFragment fragment = (HotWordKuaiFragment) super.instantiateItem(container, position);
			// A page restored by the fragment manager skips getItem, so it is wired here.
			if (position == 0 && fragment != todayFragment) {
				todayFragment = fragment;
				wirePage(todayFragment, 0);
			} else if (position == 1 && fragment != tomorrowFragment) {
				tomorrowFragment = fragment;
				wirePage(tomorrowFragment, 1);
			}
			return fragment;
		}

		/** Gives a page its description callback; only the today page can switch the pager to tomorrow. */
		private void wirePage(HotWordKuaiFragment fragment, int position) {
			if (position == 0) {
				fragment.setChangeTabCallBack(new HotWordKuaiFragment.TabChangeCallback() {
					@Override
					public void onTomorrowRequested() {
						viewPager.setCurrentItem(1);
					}
				});
				// The reply may have arrived before this page existed, so the flag is taken from
				// the image's current visibility.
				fragment.setHasTomorrow(tomorrowPromptImage.getVisibility() == View.VISIBLE);
			}
			fragment.setCallbackofDescription(descriptionCallback);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
