package com.iss.yimi.activity.msg;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseFragmentActivity;
import com.iss.yimi.activity.msg.fragment.WorkNotificationFragment;

/**
 * 工作通知: hosts one WorkNotificationFragment in R.id.content. The "title" extra (the work
 * account's nick) is the page title; the extras are handed to the fragment.
 */
public class WorkNotificationActivity extends BaseFragmentActivity implements View.OnClickListener {

	private WorkNotificationFragment notificationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_notification_activity);
		initialize(savedInstanceState);
	}

	private void initialize(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		setTitle(extras.getString("title"));
		setBtnLeft(R.drawable.btn_back, this);

		// The fragment loads its list once it is both visible and has its views. After a restore the
		// fragment manager has already put it back, so it is only marked visible again.
		if (savedInstanceState != null) {
			notificationFragment = (WorkNotificationFragment) getSupportFragmentManager().findFragmentById(R.id.content);
			if (notificationFragment != null) {
				notificationFragment.setUserVisibleHint(true);
				return;
			}
		}
		notificationFragment = WorkNotificationFragment.newInstance(extras);
		notificationFragment.setUserVisibleHint(true);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content, notificationFragment);
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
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
