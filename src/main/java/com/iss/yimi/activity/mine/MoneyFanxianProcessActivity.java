/*
 * Shows the progress of one advance reward withdrawal and lets the user act on an application that
 * was returned. onCreate binds the views and calls loadData. loadData reads loan_id and pid from
 * the launching intent, requests the loan detail, and posts the finished operation to the activity
 * handler. handlerMessage checks the login and hands the JSON to bindData, which fills the fields
 * and chooses the visible sections by the numeric status. bindData also stores next_page and
 * to_check, which onClick later reads to pick between a confirmation dialog, a direct resubmit
 * request, or one of three application steps. A missing login opens the login screen, and its
 * result either reloads the data or closes this screen.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.ViewStateListener;
import com.pelvano.android.core.ToastUtil;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提前奖励：提现进度 <br />
 */
public class MoneyFanxianProcessActivity extends BaseActivity implements View.OnClickListener {

	ImageView statusImage; // 申请状态图片
	TextView amountText; // 提现金额
	TextView feeText; // 手续费
	TextView jobNameText;// 岗位名称
	TextView companyNameText;// 工作单位
	TextView userNameText; // 银行用户名
	TextView bankNameText; // 银行类型
	TextView bankNumberText; // 银行账号
	TextView applyDateText; // 申请时间
	ViewGroup payDateContainer; // 打款时间
	ViewGroup repaymentContainer; // 补差款容器
	TextView payDateText; // 打款时间
	ViewGroup reasonContainer; // 拒绝原因容器
	TextView reasonLabel; // 拒绝原因标签
	TextView reasonText; // 拒绝原因
	TextView description1Text;
	TextView description2Text;
	TextView listText;
	ViewGroup tipContainer1;
	ViewGroup tipContainer2;
	TextView reapplyText;
	TextView punchText;
	ViewGroup reapplyContainer;

	ViewGroup billContainer;

	/**
	 * Copied from to_check in bindData. A value of 1 reveals the punch entry and makes reapply ask
	 * for confirmation first.
	 */
	int toCheck;
	/**
	 * Copied from next_page, defaulting to 0. It selects what reapply does: 0 resubmits directly,
	 * 1 and 2 open the first or second apply step, and other values open the third.
	 */
	int nextPage;
	/**
	 * Set from the intent extras in loadData and forwarded unchanged in every request and bundle.
	 * It stays null when the intent has no extras.
	 */
	String loanId;
	private String processId;

	/**
	 * Request codes for startOtherActivity and onActivityResult. msgLoadData is used only as a
	 * handler message code.
	 */
	private final int requestLogin = 2000;
	private final int requestApply = 2001;
	private final int msgLoadData = 2002;
	private final int requestPunch = 2003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_money_fanxian_check);
		initViews();
		// Details are fetched here and fetched again after a successful login.
		loadData();
	}

	/**
	 * Must run before any data arrives, because bindData writes into every field looked up here.
	 */
	private void initViews() {

		setBtnLeft(R.drawable.btn_back, this);
		setTitle("提前奖励进度");

		statusImage = (ImageView) findViewById(R.id.money_zhouxin_image);
		amountText = (TextView) findViewById(R.id.money_zhouxin_amount);
		feeText = (TextView) findViewById(R.id.money_zhouxin_fee);
		jobNameText = (TextView) findViewById(R.id.job_name);
		companyNameText = (TextView) findViewById(R.id.company_name);
		userNameText = (TextView) findViewById(R.id.money_zhouxin_bankName);
		bankNameText = (TextView) findViewById(R.id.money_zhouxin_bankType);
		bankNumberText = (TextView) findViewById(R.id.money_zhouxin_bankNumber);
		applyDateText = (TextView) findViewById(R.id.money_zhouxin_applyDate);
		payDateContainer = (ViewGroup) findViewById(R.id.money_zhouxin_payDate_con);
		repaymentContainer = (ViewGroup) findViewById(R.id.money_fanxian_huankuai_con);
		payDateText = (TextView) findViewById(R.id.money_zhouxin_payDate);
		tipContainer1 = (ViewGroup) findViewById(R.id.flow_tip_container1);
		tipContainer2 = (ViewGroup) findViewById(R.id.flow_tip_container2);
		reasonContainer = (ViewGroup) findViewById(R.id.flow_reason_container);
		reasonLabel = (TextView) findViewById(R.id.money_zhouxin_reason_label);
		reasonText = (TextView) findViewById(R.id.money_zhouxin_reason);
		description1Text = (TextView) findViewById(R.id.description1);
		description2Text = (TextView) findViewById(R.id.description2);
		reapplyText = (TextView) findViewById(R.id.money_zhouxin_reapply);
		punchText = (TextView) findViewById(R.id.money_zhouxin_punch);
		reapplyContainer = (ViewGroup) findViewById(R.id.money_zhouxin_reapply_con);

		billContainer = (ViewGroup) findViewById(R.id.bill_container);

		listText = (TextView) findViewById(R.id.money_zhouxin_list);

		// The back button is registered through setBtnLeft and handled in onClick under
		// R.id.include_title_btn_left.
		reapplyText.setOnClickListener(this);
		punchText.setOnClickListener(this);

		// 客服电话链接去掉下划线
		TextView tel_button = (TextView) findViewById(R.id.kefu_tel);
		TextView tel_button1 = (TextView) findViewById(R.id.kefu_tel2);
		// Only text held as a Spannable can take the span, so plain text keeps its default link
		// style.
		if (tel_button.getText() instanceof Spannable) {
			NoUnderlineSpan span = new NoUnderlineSpan();
			Spannable span_text = (Spannable) tel_button.getText();
			tel_button.setLinkTextColor(getResources().getColor(
					R.color.v5_fanxian_gray));
			// The span covers the whole text, so no part of the phone link stays underlined.
			span_text.setSpan(span, 0, span_text.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (tel_button1.getText() instanceof Spannable) {
			NoUnderlineSpan span = new NoUnderlineSpan();
			Spannable span_text = (Spannable) tel_button1.getText();
			tel_button1.setLinkTextColor(getResources().getColor(
					R.color.v5_fanxian_gray));
			span_text.setSpan(span, 0, span_text.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen while logged out opens the login
		// screen again.
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, requestLogin);
		}
	}

	/**
	 * Reads every value with optString or optInt, so missing keys yield empty strings or 0 instead
	 * of throwing. A missing status of 0 matches no case and only takes the generic description
	 * path.
	 */
	private void bindData(JSONObject data) {
		// 总金额，元
		amountText.setText(data.optString("amount"));
		// 手续费
		feeText.setText(data.optString("fee"));
		// 岗位名称
		jobNameText.setText(data.optString("job_name"));
		// 企业名称，有派遣单位时附在括号内
		String companyName = data.optString("company_name");
		String dispatchName = data.optString("dispatch_name");
		// Example: company_name "A" with dispatch_name "B" is shown as "A(B)". An empty dispatch
		// name leaves "A".
		if (!StringUtils.isEmptyString(dispatchName)) {
			companyName = companyName + "(" + dispatchName + ")";
		}
		companyNameText.setText(companyName);
		// 银行账户用户名
		String userName = data.optString("user_name");
		userNameText.setText(userName);
		// 银行类型
		if (StringUtils.isEmptyString(data.optString("bank_name"))) {
			bankNameText.setVisibility(View.GONE);
		} else {
			bankNameText.setVisibility(View.VISIBLE);
			bankNameText.setText(data.optString("bank_name"));
		}
		// 银行账户
		bankNumberText.setText(data.optString("bc_number"));
		// 申请时间
		applyDateText.setText(data.optString("apply_time"));
		// 重新申请时进入的步骤，以及是否需要打卡
		nextPage = data.optInt("next_page", 0);
		toCheck = data.optInt("to_check", 0);
		reasonText.setText(data.optString("back_reason"));
		// 申请状态
		int status = data.optInt("status");

		// 初始化，不显示重新提交/上传界面
		reapplyContainer.setVisibility(View.GONE);
		// 描述
		if (status == 4) {
			// For status 4, which tip container is visible is decided later in the switch, based
			// on payback_amount.
			description2Text.setText(data.optString("description"));
		} else if (status != 6 && status != 8) {
			// Statuses 6 and 8 get no description here, and this branch only shows the container,
			// never hides it.
			tipContainer2.setVisibility(View.VISIBLE);
			description2Text.setText(data.optString("description"));
		}
		// 显示重新提交/上传界面
		if (status == 3 || status == 5 || status == 8) {
			// 拒绝原因，退款原因
			if (!StringUtils.isBlank(data.optString("back_reason"))) {
				// The container appears only for a non-blank back_reason. Status 6 instead uses
				// back_reason as the repayment text.
				reasonContainer.setVisibility(View.VISIBLE);
			}
			// 原因标签
			if (status == 3 || status == 5) {
				// Statuses 3 and 5 offer the reapply action. Status 8 shows only the reason, under
				// a different label.
				reasonLabel.setText("退回原由");
				reapplyContainer.setVisibility(View.VISIBLE);
				// nextPage 0 means resubmitting without any form. Any other value means a form is
				// filled in again.
				if (nextPage == 0) {
					reapplyText.setText("重新提交");
				} else {
					reapplyText.setText("重新填写");
				}
				// The punch entry is only ever made visible here, never hidden.
				if (toCheck == 1) {
					punchText.setVisibility(View.VISIBLE);
				}
			} else {
				reasonLabel.setText("拒绝原因");
			}
		}
		// The pay date row appears only for statuses 4 (paid) and 6.
		if (status == 4 || status == 6) {
			payDateContainer.setVisibility(View.VISIBLE);
			payDateText.setText(data.optString("pay_time"));
		} else {
			payDateContainer.setVisibility(View.GONE);
		}

		statusImage.setVisibility(View.VISIBLE);
		// 按申请状态显示进度图片
		switch (status) {
		case 1:
			statusImage.setImageResource(R.drawable.money_fanxian_1);
			break;
		case 2:
			statusImage.setImageResource(R.drawable.money_fanxian_2);
			break;
		case 3:
			statusImage.setImageResource(R.drawable.money_fanxian_3);
			break;
		case 4:
			statusImage.setImageResource(R.drawable.money_fanxian_4);

			String payBackAmount = data.optString("payback_amount");
			// A non-blank payback_amount swaps tip container 1 in for tip container 2 and fills
			// the bill box with the payback bank details. A blank amount keeps tip container 2.
			if (!StringUtils.isBlank(payBackAmount)) {
				tipContainer1.setVisibility(View.VISIBLE);
				tipContainer2.setVisibility(View.GONE);
				description1Text.setText(data.optString("description"));
				billContainer.setVisibility(View.VISIBLE);
				((TextView) billContainer.findViewById(R.id.money_fanxain_amount))
						.setText(payBackAmount);
				((TextView) billContainer.findViewById(R.id.money_fanxain_bank))
						.setText(data.optString("payback_bank"));
				((TextView) billContainer.findViewById(R.id.money_fanxain_bank_username))
						.setText(data.optString("payback_account"));
				((TextView) billContainer.findViewById(R.id.money_fanxain_bank_userinfo))
						.setText(data.optString("payback_cardnum"));

			} else {
				tipContainer1.setVisibility(View.GONE);
				tipContainer2.setVisibility(View.VISIBLE);
			}

			break;
		case 5:
			statusImage.setImageResource(R.drawable.money_fanxian_5);
			break;
		case 6:
			// Status 6 shows the repayment box, filled with the back_reason text.
			repaymentContainer.setVisibility(View.VISIBLE);
			String paybackDescription = data.optString("back_reason");
			((TextView) repaymentContainer.findViewById(R.id.money_fanxian_huankuai_desc))
					.setText(paybackDescription);
			statusImage.setImageResource(R.drawable.money_fanxian_6);
			break;
		case 8:
			statusImage.setImageResource(R.drawable.money_fanxian_8);
			break;
		// Other statuses, such as 7, keep the image visible with whatever the layout defines.
		default:
			break;
		}
	}

	private void loadData() {
		// The extras are read again on every call, so the reload after login uses the same ids.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			loanId = data.getString("loan_id");
			processId = data.getString("pid");
		}

		Bundle param = new Bundle();
		param.putString("loan_id", loanId);
		final BaseOperate operate = new BaseOperate();
		operate.fetchData(this, ApiUrls.getAdvanceSalaryDetailUrl(), param,
				new BaseOperate.OperateCallback() {

					@Override
					public void onFinished() {
						// Passes the operation to the handler, so the views are updated in
						// handlerMessage and not inside the fetch callback.
						getHandler().sendMessage(
								getHandler().obtainMessage(msgLoadData,
										operate));
					}
				});
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case msgLoadData:
			BaseOperate operate = (BaseOperate) msg.obj;
			// When verifyLoginAndToast returns false, nothing is bound.
			if (operate.verifyLoginAndToast(this)) {
				// An exception thrown while binding is only printed, and the fields already set
				// stay as they are.
				try {
					JSONObject json = operate.getJson();
					bindData(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.money_zhouxin_reapply: {
			// Declared final so the confirm listener below can reuse the same ids.
			final Bundle data = new Bundle();
			data.putString("loan_id", loanId);
			data.putString("pid", processId);
			if (toCheck == 1) {
				// With toCheck 1, the user is first warned that there must be enough check-in
				// days. Cancel does nothing, and confirm runs the routing below.
				DialogUtils.showIconPromptTwoButtonsWithCallback(this, 0, null,
						"你的入职打卡天数一定要够哦，否则会导致退回耽误你的时间。", getString(R.string.cancel2),
						getString(R.string.confirm2), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// nextPage 0 posts loan_id to the resubmit endpoint, and a success
								// calls commit(1).
								if(nextPage==0){
									String apiUrl=	ApiUrls.getCashbackAdvanceResubmitUrl();
									Map<String,String> param =new HashMap<String, String>();
									param.put("loan_id", loanId);
									HttpApi.post(apiUrl, new AjaxParams(param),new ApiCallback() {
										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onCustomerSuccess(Object t) {
											commit(1);
										}

										@Override
										public void onCustomerError(Object error) {
											try {
												// The error payload is parsed as a JSON string and
												// its "error" field is shown in a dialog. A parse
												// failure is only printed.
												JSONObject json=new JSONObject((String)error);
												DialogUtils.showPromptWithMessage(MoneyFanxianProcessActivity.this, json.optString("error"), "我知道了",
														new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																// hide the soft keyboard
																((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MoneyFanxianProcessActivity.this.getWindow().getDecorView().getWindowToken(), 0);
															}
														}, null);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void showNetworkError() {
											super.showNetworkError();
										}

										@Override
										public void onFailure(Throwable t, int errorNo,
													  String strMsg) {
											super.onFailure(t, errorNo, strMsg);
										}
									});
								}else if (nextPage==1){
									startOtherActivity(MoneyFanxianApplyActivity.class, data, requestApply);
								}else if (nextPage==2){
									startOtherActivity(MoneyFanxianApplyIIActivity.class, data, requestApply);
								}else {
									startOtherActivity(MoneyFanxianApplyIIIActivity.class, data, requestApply);
								}
							}
						}, new ViewStateListener() {

							@Override
							public void updateViews(TextView titile,
													TextView text, Button btn1, Button btn2, Button btn3) {
								// Only the first (cancel) button is recolored grey.
								btn1.setTextColor(getResources().getColor(
										R.color.v6_index_tag_gray));
							}
						});
			} else {
				// Without the warning, nextPage 0 and any value above 2 both open step three.
				if (nextPage == 1) {// 第一步
					startOtherActivity(MoneyFanxianApplyActivity.class, data,
							requestApply);
				} else if (nextPage == 2) {// 第二步
					startOtherActivity(MoneyFanxianApplyIIActivity.class, data,
							requestApply);
				} else {// 第三步
					startOtherActivity(MoneyFanxianApplyIIIActivity.class,
							data, requestApply);
				}
			}
			break;
		}
		case R.id.money_zhouxin_punch: {
			// Opens the punch screen with the same loan and process ids.
			Bundle data = new Bundle();
			data.putString("loan_id", loanId);
			data.putString("pid", processId);
			startOtherActivity(MoneyFanxianPunchActivity.class, data,
					requestPunch);
			break;
		}
		default:
			break;
		}
	}

	// 处理重新提交的结果
	public void commit(int result) {
		// Result 1 opens the success screen under requestApply, so its OK result also closes this
		// screen. Result 0 toasts and re-enables the operate text. Other values do nothing.
		if (1 == result) {
			startOtherActivity(MoneyZhouxinApplySuccessActivity.class,
					null, requestApply);
		} else if (result == 0) { // 提交失败
			ToastUtil.toastMsg("申请失败!");
			setOperateTxtEnable(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login closes this screen, because it cannot load data without a login. Other
		// non-OK results are ignored.
		if (resultCode != RESULT_OK) {
			if (requestCode == requestLogin) {
				finish();
			}
			return;
		}
		if (resultCode == RESULT_OK) {
			// An OK login reloads the detail. An OK apply passes RESULT_OK up to the caller and
			// closes this screen.
			switch (requestCode) {
			case requestLogin:
				loadData();
				break;
			case requestApply:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
}
