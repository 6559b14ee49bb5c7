/*
 * Lets the user record a morning or evening check-in for an application process and shows the
 * current check-in info. initViews wires the buttons and calls loadPunchInfo, which takes pid from
 * the intent, fetches the check info and posts it to the handler. showPunchInfo keeps that JSON in
 * punchInfo for later clicks. A click sets punchType, asks before overwriting an existing record
 * of that type, and then submitPunch sends the pid, the type and the coordinates. A successful
 * submit reloads the info.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.ViewStateListener;

import org.json.JSONObject;

public class MoneyFanxianPunchActivity extends BaseActivity implements
		View.OnClickListener {
	private String processId;
	/**
	 * 1 for the morning button and 2 for the evening button. It is set in onClick just before
	 * submitPunch reads it.
	 */
	private int punchType;
	/**
	 * Stays null until the first load is bound, and clicks on the check-in buttons do nothing
	 * until then.
	 */
	private JSONObject punchInfo;

	private final int msgLoginRequest = 20000;
	private final int msgLoadData = 10000;
	private final int msgPunchDone = 10001;
	private final int msgApplyDone = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_money_fanxian_punch_activity);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, msgLoginRequest);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setTitle("打卡");
		setOperateTxt("打卡明细", this);
		setBtnLeft(R.drawable.btn_back, this);
		findViewById(R.id.money_morning).setOnClickListener(this);
		findViewById(R.id.money_evening).setOnClickListener(this);
		loadPunchInfo();
	}

	public void loadPunchInfo() {
		Bundle params = getIntent().getExtras();
		final BaseOperate operate = new BaseOperate();
		String url = ApiUrls.getCheckUrl();
		Bundle data = new Bundle();

		if (params != null) {
			// processId is set only when extras exist; otherwise submitPunch sends a null pid.
			processId = params.getString("pid");
			data.putString("pid", processId);
		}
		operate.fetchData(this, url, data, new BaseOperate.OperateCallback() {

			@Override
			public void onFinished() {
				getHandler().sendMessage(
						getHandler().obtainMessage(msgLoadData, operate));
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case msgLoadData:
			BaseOperate operate = (BaseOperate) msg.obj;
			if (operate.verifyLoginAndToast(MoneyFanxianPunchActivity.this)) {
				JSONObject json = operate.getJson();
				// Display errors are swallowed without any message.
				try {
					showPunchInfo(json);
				} catch (Exception e) {
				}
			}
			break;
		case msgPunchDone:
			operate = (BaseOperate) msg.obj;
			if (operate
					.verifyLoginAndToast(MoneyFanxianPunchActivity.this)) {
				DialogUtils.showToast(this, "打卡成功");
				// Reloading refreshes have_on_time and have_off_time, so the next click sees the
				// new record.
				loadPunchInfo();//重新刷新打卡信息状态
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens apply step one for the loan under msgApplyDone, and an OK result from it reloads the
	 * check-in info.
	 */
	public void commit(String loanId) {
		Bundle data = new Bundle();
		data.putString("loan_id", loanId);
		startOtherActivity(MoneyFanxianApplyActivity.class,
				data, msgApplyDone);
	}

	private void showPunchInfo(JSONObject punchInfo) {
		this.punchInfo = punchInfo;
		String company = punchInfo.optString("company");
		((TextView) findViewById(R.id.punch_company_number)).setText(company);
		((TextView) findViewById(R.id.punch_time)).setText(punchInfo
				.optString("current_time"));
		((TextView) findViewById(R.id.punch_date)).setText(punchInfo
				.optString("current_date"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			// Back reports RESULT_OK and returns at once, so the second switch is skipped.
			setResult(RESULT_OK);
			finish();
			return;
		case R.id.include_title_txt_right:
			startOtherActivity(MoneyFanxianPunchListActivity.class, null, false);
			break;
		case R.id.money_morning:
			punchType = 1;
			break;
		case R.id.money_evening:
			punchType = 2;
			break;
		default:
			break;
		}
		switch (v.getId()) {
		case R.id.money_morning:
		case R.id.money_evening: {
			// 今天是否已打过上班卡 / 下班卡
			if (punchInfo == null) {
				break;
			}
			// Example: the evening button with have_off_time 1 shows the overwrite dialog labelled
			// "下班"; with 0 it submits at once.
			int checkOn = punchInfo.optInt("have_on_time", 0);
			int checkOff = punchInfo.optInt("have_off_time", 0);
			// 判断当前打卡是否会覆盖之前的打卡：true--覆盖，false--不覆盖
			boolean showDialog = (checkOn == 1 ? true : false);
			String message = "上班";
			if (punchType == 2) {
				showDialog = (checkOff == 1 ? true : false);
				message = "下班";
			}

			if (showDialog) {
				String text = String.format(
						"今天已经打过%s卡，继续打卡会覆盖之前的%s卡记录哦！", message, message);
				DialogUtils.showIconPromptTwoButtonsWithCallback(this, 0, null,
						text, getString(R.string.cancel2),
						getString(R.string.confirm2),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 不接受
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								submitPunch();// 开始提交打卡信息
							}
						}, new ViewStateListener() {
							@Override
							public void updateViews(TextView titile,
													TextView text, Button btn1, Button btn2, Button btn3) {
								btn1.setTextColor(getResources().getColor(
										R.color.v6_index_tag_gray));
							}
						});
			} else {
				submitPunch();
			}
		}
			break;
		default:
			break;
		}
	}

	void submitPunch() {
		final BaseOperate operate = new BaseOperate();
		String url = ApiUrls.getCheckSubmitUrl();
		Bundle data = new Bundle();
		data.putString("pid", processId);
		data.putInt("type", punchType);
		// Sent as "longitude,latitude", read from LocationHelper at the moment of submitting.
		data.putString("coordinate",
				String.valueOf(LocationHelper.getInstance().getLongitude())
						+ "," + LocationHelper.getInstance().getLatitude()

		);

		operate.fetchData(this, url, data, new BaseOperate.OperateCallback() {

			@Override
			public void onFinished() {
				getHandler().sendMessage(
						getHandler().obtainMessage(msgPunchDone, operate));
			}
		});

	}

	/**
	 * 处理登录及申请页面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCodeInt, int resultCodeInt,
			Intent data) {
		// A cancelled login closes the screen, and other non-OK results are ignored.
		if (resultCodeInt != RESULT_OK) {
			if (requestCodeInt == msgLoginRequest) {
				finish();
			}
			return;
		}
		if (resultCodeInt == RESULT_OK) {
			// An OK login or an OK apply reloads the check-in info.
			switch (requestCodeInt) {
			case msgLoginRequest:
				loadPunchInfo();
				break;
			case msgApplyDone:// 申请成功
				loadPunchInfo();// 重新加载打卡信息。
				break;
			default:
				break;
			}
		}
	}
}
