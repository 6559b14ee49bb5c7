/*
 * Shows a swipeable gallery of image paths with a dot indicator and an optional save button.
 * onCreate reads the screen size and the intent extras. initViews inflates one page per path, tags
 * each page with its path, and hands the pages to a PicAdapter sized to the screen. PicAdapter's
 * ISaveBack.show callback adds the reported paths to savedPaths. The save button copies the cached
 * image of the current page into a "/YIMI/img/" directory only if its path is in that set, then
 * shows a toast and scans the copy into the media library. Each page change rebuilds the indicator
 * dots.
 */
package com.iss.yimi.activity.service;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.module.life.widget.viewpager.PicAdapter;
import com.iss.yimi.module.life.widget.viewpager.PicViewPager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 通用相册浏览页
 */
public class PicActivity extends BaseActivity {

	/**
	 * Intent key for the ArrayList of image path strings, one page per entry.
	 */
	public static final String EXTRA_PICS = "pics";

	/**
	 * Intent key for the page to open first; it defaults to 0.
	 */
	public static final String EXTRA_INDEX = "index";

	/**
	 * Intent key for showing the save button; it defaults to true.
	 */
	public static final String EXTRA_SAVE = "save";

	private PicViewPager viewPager;
	private PicAdapter adapter;

	private int startIndex = 0;
	// 图片集合
	private List<String> pictures = new ArrayList<String>();
	// 页面集合
	private List<View> pageViews = new ArrayList<View>();

	/**
	 * Read again in the show callback, which sets the button's visibility each time.
	 */
	public boolean saveEnabled = true;

	/**
	 * Paths reported through ISaveBack.show; only a path in this set can be saved.
	 */
	private HashSet<String> savedPaths = new HashSet<String>();

	/**
	 * 屏幕宽度
	 */
	private int screenWidth = 0;
	/**
	 * 屏幕高度
	 */
	private int screenHeight = 0;

	private ImageView[] indicatorImages = null;

	private LinearLayout indicatorLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_viewpager);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕尺寸
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// This replaces the initial empty list and is null when the extra is missing, which is why
		// later code checks for null.
		pictures = getIntent().getStringArrayListExtra(EXTRA_PICS);
		startIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
		saveEnabled = getIntent().getBooleanExtra(EXTRA_SAVE, true);
		if (!saveEnabled) {
			findViewById(R.id.save).setVisibility(View.GONE);
		} else {
			findViewById(R.id.save).setVisibility(View.VISIBLE);
		}
		initViews();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// All three collections are emptied when the activity is destroyed.
		if (pictures != null)
			pictures.clear();
		if (pageViews != null)
			pageViews.clear();
		if (savedPaths != null)
			savedPaths.clear();
	}

	private void initViews() {
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击保存按钮
				if (pictures == null || pictures.size() == 0)
					return;
				// The pager's current item indexes pictures directly, because the pages were built
				// one per path in the same order.
				String path = pictures.get(viewPager.getCurrentItem());
				// If the current path has not been reported by show, the tap does nothing and
				// shows no message.
				if (!StringUtils.isEmptyString(path)
						&& savedPaths.contains(path)) {
					// 图片已加载
					String cachePath = FileUtils.getInstance()
							.getImageCachePath(PicActivity.this, path);
					String imgPath = FileUtils.getInstance().getDirPath(
							PicActivity.this, "/YIMI/img/")
							+ FileUtils.getInstance().generateMediaFileName(
									".jpg");
					// The copy is made from the cached image, not from the original path.
					FileUtils.getInstance().copyFile(cachePath, imgPath);

					DialogUtils.showToast(PicActivity.this, "图片保存到：" + imgPath);
					// 更新媒体库
					PhotoUtils.getInstance().scanMediaFile(PicActivity.this,
							imgPath);
				}
			}
		});
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		viewPager = (PicViewPager) findViewById(R.id.pic_viewpager);

		// With no pictures, no adapter is set and the indicator is never built, although the save
		// listener is already attached.
		if (pictures == null || pictures.size() == 0)
			return;

		for (String img : pictures) {
			View view = getLayoutInflater().inflate(R.layout.pic_detail_content,
					null);
			// Each page view carries its own path under R.id.tag_obj.
			view.setTag(R.id.tag_obj, img);
			pageViews.add(view);
		}

		adapter = new PicAdapter(pageViews, screenWidth, screenHeight);
		viewPager.setAdapter(adapter);
		// The indicator uses the raw startIndex, so a start index outside 0 to size-1 leaves every
		// dot unselected.
		viewPager.setCurrentItem(startIndex);
		updateIndicator(startIndex);
		adapter.setSaveBack(new PicAdapter.ISaveBack() {

			@Override
			public void show(String filePath) {
				// Each path is stored once in the set.
				if (savedPaths != null)
					if (filePath != null && !savedPaths.contains(filePath))
						savedPaths.add(filePath);
				if (saveEnabled)
					findViewById(R.id.save).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.save).setVisibility(View.GONE);
			}

			@Override
			public void hide() {

			}
		});

		// Only onPageSelected is used, to keep the selected dot in step with the pager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				updateIndicator(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Rebuilds the whole row of dots on each call, marking only the dot at position as selected.
	 */
	private void updateIndicator(int position) {

		// A negative position wraps by one list length: with 4 pictures, -1 becomes 3, but -5 only
		// becomes -1 and selects no dot.
		if (position < 0)
			position += pictures.size();

		// The array is reallocated only when the picture count changes, so existing dot views are
		// reused across page changes.
		if (indicatorImages == null
				|| indicatorImages.length != pictures.size())
			indicatorImages = new ImageView[pictures.size()];

		// One LayoutParams object with small left and right margins is shared by every dot.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.padding_small);
		params.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.padding_small);

		if (indicatorLayout == null)
			indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		indicatorLayout.removeAllViews();

		int size = pictures.size();
		for (int i = 0; i < size; i++) {
			if (indicatorImages[i] == null)
				indicatorImages[i] = new ImageView(this);

			if (position == i) {
				indicatorImages[i].setImageResource(R.drawable.v4_2_2_pic_select);
			} else {
				indicatorImages[i].setImageResource(R.drawable.v4_2_2_pic_unselect);
			}
			// addView throws if the child still has a parent, so any leftover parent link is
			// cleared before re-adding.
			if (indicatorImages[i].getParent() != null)
				((LinearLayout) indicatorImages[i].getParent())
						.removeView(indicatorImages[i]);
			// Inserting at index i keeps the dots in picture order.
			indicatorLayout.addView(indicatorImages[i], i, params);
		}
	}

}
