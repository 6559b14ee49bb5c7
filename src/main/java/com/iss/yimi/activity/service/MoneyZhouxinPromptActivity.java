/*
 * Login-gated zhouxin prompt that checks eligibility with the server each time confirm is tapped.
 * onResume opens LoginActivity under requestLogin whenever no login info exists. A confirm click
 * fetches the advance-salary URL through BaseOperate, whose callback posts msgRequestResult to the
 * handler. handlerMessage then starts MoneyNoZhouxinPromptActivity on error code 2081, or
 * MoneyZhouxinActivity otherwise, both under requestZhouxinPrompt. onActivityResult closes this
 * screen after a cancelled login or after any result from those screens.
 */
package com.iss.yimi.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.ConfigCache;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.pelvano.android.core.b.PrefsStore;

/**
 * （申请周薪）身份认证后出现的周薪介绍页面
 * 
 */
public class MoneyZhouxinPromptActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The three codes differ, so onActivityResult and handlerMessage can tell each request and
	 * message apart.
	 */
	private final int requestLogin = 20200;
	private final int requestZhouxinPrompt = 20201;
	private final int msgRequestResult = 20202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_zhouxin_prompt_activity);

		PrefsStore ps = PrefsStore.getInstance(getApplicationContext());
		ps.putBoolean("frist_use_zhouxin", false);
		initViews();
	}

	private void initViews() {
		setTitle("周薪");
		setBtnLeft(R.drawable.btn_back, this);
		findViewById(R.id.confirm).setOnClickListener(this);
		

		// 周薪介绍文案
		String strInstruction = ConfigCache.getInstruction2("9");
		if (!StringUtils.isEmptyString(strInstruction)) {
			TextView tvInstruction = (TextView) findViewById(R.id.content);
			tvInstruction.setText(strInstruction);
		}

	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case msgRequestResult:
			BaseOperate operate = (BaseOperate) msg.obj;
			boolean flag = false;
			// With code 2081 the verifyLoginAndToast check and its toast are skipped; any other
			// code goes through it, and a false result leaves the screen unchanged.
			if (operate.getErrorCode() == 2081)
				flag = true;// 说明没身份认证
			else
				flag = operate.verifyLoginAndToast(this);// 验证是否登陆
			if (flag)
				if (operate.getErrorCode() == 2081)// 没有身份认证
					startOtherActivity(MoneyNoZhouxinPromptActivity.class, null,
							requestZhouxinPrompt);
				else
					startOtherActivity(MoneyZhouxinActivity.class, null,
							requestZhouxinPrompt);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// This runs on every resume, so the login screen reopens whenever login info is missing on
		// return.
		if (!UserManager.getInstance().hasLoginInfo(this))// 判断是否有登陆信息
			startOtherActivity(LoginActivity.class, null, requestLogin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A RESULT_OK from login matches neither branch and the next condition, so the screen
		// stays open for the user to tap confirm.
		if ((resultCode != RESULT_OK) && (requestCode == requestLogin)) {

			finish();
			return;
		} else if ((resultCode != RESULT_OK)
				&& (requestCode == requestZhouxinPrompt)) {
			finish();
			return;
		}

		//或者是身份认证，或者是填写了个人信息
		if (((resultCode == RESULT_OK)
				&& (requestCode == requestZhouxinPrompt))
				|| (requestCode == requestZhouxinPrompt)) {
			// Non-OK results for requestZhouxinPrompt have already returned above, so this point
			// is reached only with RESULT_OK, which is passed on to this screen's caller.
			setResult(RESULT_OK);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.confirm:
			// 每次点击都重新获取一下周薪认证
			String url = ApiUrls.getAdvanceSalaryUrl();
			// The request sends an empty bundle, with no extra parameters.
			Bundle bundle = new Bundle();
			// The operate is final so the callback can hand this same object, with its error code,
			// to handlerMessage.
			final BaseOperate operate = new BaseOperate();
			operate.fetchData(this, url, bundle, new BaseOperate.OperateCallback() {

				@Override
				public void onFinished() {
					// The result is posted through the activity's handler, and handlerMessage
					// reads it as msg.obj.
					getHandler().sendMessage(
							getHandler().obtainMessage(msgRequestResult,
									operate));
				}
			});
			break;

		}

	}
}
