/*
 * Loads one cashback application's review progress and displays it. onCreate binds the views
 * first, then loadFlow reads flow_id from the launching intent's extras and requests the flow URL.
 * The network callback posts the finished operate to the activity handler under loadFlowMessage,
 * and handlerMessage renders it with showFlow on the handler's thread. The status field decides
 * which extra views and which status image become visible. The reapply button opens
 * FanxianApplyActivity with the same flow_id and the shown reason, and an OK result from it closes
 * this screen with RESULT_OK.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import org.json.JSONObject;

/**
 * <p>
 * Description: 申请返现-查看审核进度
 * </p>
 */
public class FanxianCheckActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fanxian_check);
		initViews();
		// Must come after initViews, because showFlow later writes into the views that initViews
		// looks up.
		loadFlow();
	}

	// ---------------------------------------
	// inner definitions
	// ---------------------------------------
	private final int loginRequestCode = 2000;

	private final int reapplyRequestCode = 2001;

	private final int loadFlowMessage = 2002;

	ImageView statusImage;

	TextView jobNameView;

	TextView companyNameView;

	TextView cashbackReasonView;

	TextView applyDateView;

	TextView reasonView;

	ViewGroup reasonContainer;

	TextView reapplyButton;

	/**
	 * Kept from loadFlow so the reapply click can pass the same id on.
	 */
	String flowId;

	// ---------------------------------------
	// initializations
	// ---------------------------------------
	private void initViews() {
		setBtnLeft(R.drawable.btn_back, this);
		setTitle(getString(R.string.mine_fanxian_flow));
		statusImage = (ImageView) findViewById(R.id.flow_image);
		jobNameView = (TextView) findViewById(R.id.job_name);
		companyNameView = (TextView) findViewById(R.id.company_name);
		cashbackReasonView = (TextView) findViewById(R.id.cashback_reason);
		applyDateView = (TextView) findViewById(R.id.flow_applyDate);
		reasonContainer = (ViewGroup) findViewById(R.id.flow_reason_container);
		reasonView = (TextView) findViewById(R.id.flow_reason);
		reapplyButton = (TextView) findViewById(R.id.fanxian_reapply);
		reapplyButton.setOnClickListener(this);
	}

	// ---------------------------------------
	// Lifecycles
	// ---------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, loginRequestCode);
		}
	}

	// ---------------------------------------
	// data processing
	// ---------------------------------------
	private void showFlow(JSONObject result) {
		jobNameView.setText(result.optString("job_name"));
		String companyName = result.optString("company_name");
		// A non-empty dispatch_nick is appended in parentheses, e.g. company "A" with nick "B" is
		// shown as "A(B)".
		if (!StringUtils.isEmptyString(result.optString("dispatch_nick"))) {
			companyName = companyName + "("
					+ result.optString("dispatch_nick") + ")";
		}
		companyNameView.setText(companyName);
		cashbackReasonView.setText(result.optString("cashback_reason"));
		applyDateView.setText(result.optString("apply_time"));
		reasonView.setText(result.optString("reason"));
		int status = result.optInt("status");
		// Status 3 and 6 reveal the reapply button and the reason block, 5 reveals the tip block,
		// and 4 or any other value leaves these views as the layout sets them.
		switch (status) {
		case 3:
		case 6:
			reapplyButton.setVisibility(View.VISIBLE);
			reasonContainer.setVisibility(View.VISIBLE);
			break;
		case 4:
			break;
		case 5:
			findViewById(R.id.flow_tip_container).setVisibility(View.VISIBLE);
			break;
		}

		// Only 3, 4 and 5 have a status image; for 6 or any other value the image view keeps its
		// layout state.
		switch (status) {
		case 3:
			statusImage.setImageResource(R.drawable.fanxian_flow_510_3);
			statusImage.setVisibility(View.VISIBLE);
			break;
		case 4:
			statusImage.setImageResource(R.drawable.fanxian_flow_510_4);
			statusImage.setVisibility(View.VISIBLE);
			break;
		case 5:
			statusImage.setImageResource(R.drawable.fanxian_flow_510_5);
			statusImage.setVisibility(View.VISIBLE);
			break;
		}

	}

	// ---------------------------------------
	// Network handling
	// ---------------------------------------
	private void loadFlow() {
		// getExtras() must be non-null, so callers have to launch this screen with extras; a
		// missing flow_id key just sends a null id.
		flowId = getIntent().getExtras().getString("flow_id");
		Bundle bundle = new Bundle();
		bundle.putString("flow_id", flowId);
		final BaseOperate operate = new BaseOperate();
		operate.fetchData(this, ApiUrls.getCashbackFlowUrl(), bundle,
				new BaseOperate.OperateCallback() {
					@Override
					public void onFinished() {
						// Hands the operate to the handler so showFlow runs on the handler's
						// thread rather than inside the network callback.
						getHandler().sendMessage(
								getHandler().obtainMessage(loadFlowMessage,
										operate));
					}
				});
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case loadFlowMessage:
			BaseOperate operate = (BaseOperate) msg.obj;
			// Rendering happens only when verifyLoginAndToast returns true; otherwise nothing is
			// shown.
			if (operate.verifyLoginAndToast(this)) {
				try {
					showFlow(operate.getJson());
				} catch (Exception e) {
					// Any exception from reading or rendering the JSON is only printed, so views
					// filled before the failure keep their new text.
					e.printStackTrace();
				}
			}
			break;
		}
	}

	// ---------------------------------------
	// event handler
	// ---------------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.fanxian_reapply:
			Bundle bundle = new Bundle();
			bundle.putString("flow_id", flowId);
			// Concatenating with "" turns the CharSequence into a String, so an empty reason is
			// passed as an empty string.
			bundle.putString("reason", reasonView.getText() + "");
			startOtherActivity(FanxianApplyActivity.class, bundle,
					reapplyRequestCode);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK) {
				if (requestCode == reapplyRequestCode) {
					setResult(RESULT_OK);
					finish();
				}
			}
		} else {
			// Leaving the login screen without RESULT_OK closes this screen; a non-OK return from
			// the reapply screen keeps it open.
			if (requestCode == loginRequestCode) {
				finish();
			}
		}
	}

}
