/*
 * Shows a confirmation screen after a cashback application, with a title and a back button. On
 * every resume it sends a user without saved login info to the login screen under request code
 * 20000, and if that login returns anything but RESULT_OK the screen closes. Both the title-bar
 * back button and the hardware back key finish with RESULT_OK, so the caller gets the same result
 * whichever way the user leaves.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.util.UserManager;

/**
 * <p>
 * Description: 申请返现-申请成功提示界面
 * </p>
 */
public class FanxianApplySuccessActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fanxian_apply_success_activity);
		initViews();
	}

	// ---------------------------------------
	// Lifecycles
	// ---------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		// 如果没有登录，则跳登录界面
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, loginRequestCode);
		}
	}

	// ---------------------------------------
	// inner definitions
	// ---------------------------------------
	private final int loginRequestCode = 20000;

	// ---------------------------------------
	// initialization
	// ---------------------------------------
	private void initViews() {
		setTitle(getString(R.string.mine_fanxian_success));
		setBtnLeft(R.drawable.btn_back, this);
	}

	// ---------------------------------------
	// event handler
	// ---------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and returns true so the default back handling is skipped and the
		// caller receives RESULT_OK instead of the default result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// OK
		} else {
			// Only a non-OK return from the login screen closes this one; any other request code
			// with a non-OK result is ignored.
			if (requestCode == loginRequestCode) {
				finish();
			}
		}
	}

}
