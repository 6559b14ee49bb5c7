/*
 * Hosts two MineDynamicFragment pages, created with indexes 0 and 1, in a ViewPager under a
 * SelectButton tab strip whose labels come from a string array. Tapping a tab moves the pager, and
 * swiping the pager moves the tab highlight through changeItemNoClick. Each resume without login
 * info opens LoginActivity. A login that returns anything but RESULT_OK closes this screen, and a
 * successful one selects the first tab, just as onCreate does when the user is already logged in.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseFragmentActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.fragment.MineDynamicFragment;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.SelectButton;

import java.util.ArrayList;
import java.util.List;

/**
 * V4 我的动态
 */
public class MineDynamicActivityV4 extends BaseFragmentActivity implements View.OnClickListener
{
	/**
	 * Keeps each page's fragment in an activity field, so repeated getItem calls for the same
	 * position return the same instance.
	 */
	private class DynamicPagerAdapter extends FragmentPagerAdapter {

		public DynamicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position)
			{
			case 0:
				if (firstFragment == null)
					firstFragment = MineDynamicFragment.newInstance(0);
				fragment = firstFragment;
				break;
			case 1:
				if (secondFragment == null)
					secondFragment = MineDynamicFragment.newInstance(1);
				fragment = secondFragment;
				break;
			}
			// Null comes back only for positions at or beyond getCount, which the pager does not
			// request.
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match both the cases in getItem and the entries in the mine_dynamic array.
			return 2;
		}

	}

	private SelectButton selectButton = null;

	private ViewPager viewPager = null;

	private MineDynamicFragment firstFragment;

	private MineDynamicFragment secondFragment;



	public static final int LOGIN_REQUEST_CODE = 20000;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v4_mine_dynamic_activity);
		initTabs();
		initViewPager();
		if (UserManager.getInstance().hasLoginInfo(this)) {
			// Skipped when logged out; the login result path selects the first tab instead.
			selectFirstTab();
		}

	}

	public void onResume()
	{
		super.onResume();

		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivityForResult(LoginActivity.class, null, LOGIN_REQUEST_CODE);
		}
	}


	private void selectFirstTab()
	{
		selectButton.changeItem(0);
	}


	/**
	 * 初始化顶部选项
	 */
	private void initTabs()
	{
		selectButton = (SelectButton) this.findViewById(R.id.select_button);

		List<SelectButton.SelectItem> items = new ArrayList<SelectButton.SelectItem>();
		String[] values = this.getResources().getStringArray(R.array.mine_dynamic);
		for (int i = 0, length = values.length; i < length; i++)
		{
			SelectButton.SelectItem item = new SelectButton.SelectItem();
			item.setValue(values[i]);
			// The tab id is the array index and becomes the pager position, so the array order
			// must follow the page order.
			item.setId(i);
			items.add(item);
		}
		selectButton.setData(items);
		selectButton.setOnClickListener(new SelectButton.ItemSelectListener()
		{
			public void onItemSelected(View itemView, SelectButton.SelectItem item)
			{
				viewPager.setCurrentItem(item.getItemId());
			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager()
	{
		this.setTitle(getString(R.string.v4_mine_dynamic));
		this.setBtnLeft(R.drawable.btn_back, this);
		viewPager = (ViewPager) this.findViewById(R.id.view_pager);
		final DynamicPagerAdapter adapter = new DynamicPagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the tab strip in step with swipes.
				selectButton.changeItemNoClick(arg0);
			}
		});
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.include_title_btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK return before super.onActivityResult, and for the login
		// request they also close the screen.
		if (RESULT_OK != resultCode) {
			if (LOGIN_REQUEST_CODE == requestCode) {
				finish();
				return ;
			}
			return;
		}
		switch (requestCode)
		{
		case LOGIN_REQUEST_CODE:	//	打开登录页面
			selectFirstTab();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



}
