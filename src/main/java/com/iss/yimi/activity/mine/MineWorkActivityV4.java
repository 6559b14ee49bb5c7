/*
 * Hosts two work pages, MineApplyWorkFragment first and MineWorkFragment second, in a ViewPager
 * under a SelectButton tab strip labelled from the mine_work string array. Tab taps move the
 * pager, and page swipes move the tab highlight without a click. Each resume without login info
 * opens LoginActivity. A login that does not return RESULT_OK closes this screen, and a successful
 * one selects the first tab, just as onCreate does when login info already exists.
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
import com.iss.yimi.activity.mine.fragment.MineApplyWorkFragment;
import com.iss.yimi.activity.mine.fragment.MineWorkFragment;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.SelectButton;

import java.util.ArrayList;
import java.util.List;

public class MineWorkActivityV4 extends BaseFragmentActivity implements View.OnClickListener
{
	/**
	 * Creates each fragment once and keeps it in an activity field, so later getItem calls for the
	 * same position reuse it.
	 */
	private class WorkPagerAdapter extends FragmentPagerAdapter {

		public WorkPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0)
		{
			BaseFragment fragment = null;
			switch (arg0)
			{
			case 0:
				if (applyFragment == null) applyFragment = MineApplyWorkFragment.newInstance();
				fragment = applyFragment;
				break;
			case 1:
				if (workFragment == null) workFragment = MineWorkFragment.newInstance();
				fragment = workFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem and the entries of the mine_work array.
			return 2;
		}

	}

	private SelectButton selectButton = null;

	private ViewPager viewPager = null;

	private MineApplyWorkFragment applyFragment;

	private MineWorkFragment workFragment;

	// 登陆
	private final int LOGIN_REQUEST_CODE = 20000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v4_mine_work_activity);
		this.initViews();
		if (UserManager.getInstance().hasLoginInfo(this))
		{
			// Skipped when logged out; the login result path selects the first tab instead.
			this.selectFirstTab();
		}
	}

	public void onResume()
	{
		super.onResume();

		if (!UserManager.getInstance().hasLoginInfo(this)) {
			this.startOtherActivityForResult(LoginActivity.class, null, LOGIN_REQUEST_CODE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 未成功，直接返回
		if (RESULT_OK != resultCode) {
			// 登陆不成功，直接返回
			if (LOGIN_REQUEST_CODE == requestCode) {
				finish();
			}
			// Results other than RESULT_OK return here without reaching super.onActivityResult.
			return;
		}
		switch (requestCode)
		{
		case LOGIN_REQUEST_CODE:
			this.selectFirstTab();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void selectFirstTab()
	{
		selectButton.changeItem(0);
	}

	private void initViews()
	{
		// Tabs are set up first; their listener reads viewPager only when a tab is tapped, and by
		// then it has been assigned below.
		this.initTabs();
		this.setTitle(getString(R.string.v4_mine_work));
		this.setBtnLeft(R.drawable.btn_back, this);
		viewPager = (ViewPager) this.findViewById(R.id.view_pager);
		// With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
		viewPager.setOffscreenPageLimit(1);
		final WorkPagerAdapter adapter = new WorkPagerAdapter(this.getSupportFragmentManager());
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
				selectButton.changeItemNoClick(arg0);
			}
		});
	}

	/**
	 * 初始化顶部选项
	 */
	private void initTabs()
	{
		selectButton = (SelectButton) this.findViewById(R.id.select_button);

		List<SelectButton.SelectItem> items = new ArrayList<SelectButton.SelectItem>();
		String[] values = this.getResources().getStringArray(R.array.mine_work);
		for (int i = 0, length = values.length; i < length; i++)
		{
			SelectButton.SelectItem item = new SelectButton.SelectItem();
			item.setValue(values[i]);
			// The id is the array index and becomes the pager position, so the array order must
			// follow the page order.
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


	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.include_title_btn_left:
			finish();
			break;
		}
	}

}
