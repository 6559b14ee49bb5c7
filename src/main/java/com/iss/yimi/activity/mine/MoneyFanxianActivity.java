/*
 * Shows an advance-reward offer and lets the user apply for it. onCreate calls initViews, which
 * calls loadData; that fetches amount, fee and description for the intent's pid, and the fetch
 * callback posts MSG_LOAD_INFO so handlerMessage passes the JSON to showInfo. The apply button
 * works only while the agreement checkbox is ticked. Clicking it opens a confirmation that shows
 * amount plus fee, and confirming posts the submit request. Its response goes through
 * handleErrorCode either to an error prompt or to commit, which opens the apply screen.
 * onActivityResult closes this screen when login is refused or an application succeeds, and
 * reloads when login succeeds.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DataUtils;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.ViewStateListener;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.pelvano.android.core.AppContext;
import com.pelvano.android.core.AppLogger;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费返现
 */
public class MoneyFanxianActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Last response stored by showInfo; the apply click and the confirm callback read amount and
	 * fee from it, so both depend on showInfo having run first.
	 */
	private JSONObject loanInfo;
	/**
	 * Taken from the intent extras in loadData and sent with both the fetch and the submit
	 * request; stays null when the intent has no extras.
	 */
	private String pid;
	private CheckBox agreementCheck;

	/**
	 * Request code for the login screen; a non-OK result for it finishes this screen, and
	 * RESULT_OK reloads the data.
	 */
	private final int REQUEST_LOGIN = 20000;
	/**
	 * Message code posted by the fetch callback with the BaseOperate as obj, so parsing and view
	 * updates happen in handlerMessage.
	 */
	private final int MSG_LOAD_INFO = 10000;
	private final int MSG_OPEN_APPLY = 10001;
	private final int REQUEST_APPLY = 10002;// 申请
	private final int REQUEST_REFRESH = 10003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_money_fanxian_activity);
		PrefsStore.getInstance(this);
initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume rather than only in onCreate, so the login screen opens whenever
		// login info is missing as the screen returns to the front.
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		}
	}

	private void initViews() {
		setTitle("提前奖励");
		setBtnLeft(R.drawable.btn_back, this);
		// Must be looked up before loadData, because showInfo binds its validator and change
		// listener to this checkbox.
		this.agreementCheck = ((CheckBox)findViewById(R.id.yimi_zhouxin_check));
		findViewById(R.id.yimi_zhouxin_xieyi).setOnClickListener(this);
		loadData();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// Without extras the request is sent with an empty params bundle and pid keeps its current
		// value.
		Bundle bundle=this.getIntent().getExtras();
		final BaseOperate operate = new BaseOperate();
		String url = ApiUrls.getAdvanceCashbackUrl();
		Bundle params = new Bundle();
		if(null!=bundle){
			pid=bundle.getString("pid");
			params.putString("pid",pid);
		}
		operate.fetchData(this, url, params, new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				getHandler().sendMessage(
						getHandler().obtainMessage(MSG_LOAD_INFO, operate));
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_INFO:
			BaseOperate info = (BaseOperate) msg.obj;
			// The response is shown only when verifyLoginAndToast returns true; otherwise the
			// views stay as inflated.
			if (info.verifyLoginAndToast(this)) {
				JSONObject object = info.getJson();
				try {
					// Any exception while filling the views is logged, leaving the layout as
					// inflated.
					showInfo(object);
				} catch (Exception e) {
					AppLogger.error("showInfo failed: " + e);
				}
			}
			break;
			
		case MSG_OPEN_APPLY:
			Bundle bundle = new Bundle();
			BaseOperate operate = (BaseOperate)msg.obj;
			if (operate.verifyLoginAndToast(this)) {
				// A missing loan_id is passed on as an empty string.
				bundle.putString("loan_id", operate.getJson().optString("loan_id", ""));
				startOtherActivity(MoneyZhouxinApplyActivity.class, bundle, REQUEST_APPLY);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Called from the submit success path with the loan_id from the response; REQUEST_APPLY lets
	 * onActivityResult finish this screen with RESULT_OK once the apply screen succeeds.
	 */
	public void commit(String loan_id){
		Bundle bundle = new Bundle();
		bundle.putString("loan_id", loan_id);
		startOtherActivity(MoneyFanxianApplyActivity.class, bundle
				, REQUEST_APPLY);		
	} 

	private void showInfo(JSONObject jsonObject) {
		loanInfo = jsonObject;
		// A missing amount defaults to "0.00", which disables the apply button below; a missing
		// fee is shown as "0".
		final String money = jsonObject.optString("amount", "0.00");
		String fee = jsonObject.optString("fee", "0");
		String flowTip = jsonObject.optString("description", "");

		TextView wallet_number = (TextView) findViewById(R.id.wallet_number);
		TextView wallet_number_fee = (TextView) findViewById(R.id.wallet_number_fee);

		TextView tip = (TextView) findViewById(R.id.flow_tip);
		if (StringUtils.isBlank(flowTip)) {
			tip.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.VISIBLE);
			tip.setText(flowTip);
		}

		TextView kefutel = (TextView) findViewById(R.id.kefu_tel);
		// Link styling is changed only when the phone text is Spannable; the span covers the whole
		// text, and the link colour is set to gray.
		if (kefutel.getText() instanceof Spannable) {
			NoUnderlineSpan myNoUnderLineSpan = new NoUnderlineSpan();
			Spannable sp = (Spannable) kefutel.getText();
			kefutel.setLinkTextColor(getResources().getColor(
					R.color.v6_money_status_tip_gray));
			sp.setSpan(myNoUnderLineSpan, 0, sp.length(),
					Spannable.SPAN_MARK_MARK);
		}

		final TextView applyBtn = (TextView) findViewById(R.id.money_apply);

		// Exact string match: "0" and "0.00" disable the button, while another spelling such as
		// "0.0" takes the enabled branch.
		if (money.equals("0") || money.equals("0.00")) {
			applyBtn.setTextColor(Color.parseColor("#f5f5f5"));
			applyBtn.setBackgroundResource(R.drawable.btn_bg_no_line_gray);
			applyBtn.setClickable(false);
		} else {
			// This listener is replaced further down in this branch by buttonController, which
			// then receives the clicks.
			applyBtn.setOnClickListener(this);
			List<ValidateItem> items = new ArrayList<ValidateItem>();
			// The controller has a single validation item: the agreement checkbox must be checked.
			final ButtonStateController buttonController = new ButtonStateController(
					applyBtn,
					this,
					ValidateHelper.addItem(items, agreementCheck,
							new ValidateItem.Validator() {
								@Override
								public boolean validate(View v) {
									return ((CheckBox) v).isChecked();
								}
							}));
			// Each toggle calls performClick on the controller with the checkbox, so the
			// controller can re-run its validator against the new checked state.
			agreementCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							buttonController
									.performClick(agreementCheck);
						}
					});
			applyBtn.setOnClickListener(buttonController);
		}

		wallet_number.setText(money);
		wallet_number_fee.setText("申请费用：" + fee + "元");

		// Status block 1 is shown and status block 2 hidden each time data is shown.
		findViewById(R.id.money_oper_status1).setVisibility(View.VISIBLE);
		findViewById(R.id.money_oper_status2).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.yimi_zhouxin_xieyi:
			// Opens the service terms page in WebViewActivity under the title "服务条款".
			StringBuilder url = new StringBuilder("http://m.jobsite.example/");
			url.append("pages/jsp/yjfxLicense.html");
			bundle.putString("title", "服务条款");
			bundle.putString("url", url.toString());
			startOtherActivity(WebViewActivity.class, bundle, false);
			break;
		case R.id.money_apply:
			// Missing or unparsable values count as zero. For example, amount "500.00" and fee
			// "15" give a total of 515.0, which is passed through formatTwoDecimals into the
			// confirmation text.
			String amount=loanInfo.optString("amount");
			String fee=loanInfo.optString("fee");
			float amountValue=DataUtils.parseFloatOrZero(amount);
			float feeValue=DataUtils.parseFloatOrZero(fee);
			float total=amountValue+feeValue;
			
			DialogUtils.showIconPromptTwoButtonsWithCallback(this, 0, null, 
					String.format("如果满足奖励条件没有申请费用也不用还款，如果不满足则需自行还款提前奖励和申请费用共%s元，请确认是否继续申请。", DataUtils.formatTwoDecimals(total))
						, getString(R.string.cancel2)
						, getString(R.string.confirm2)
						, new View.OnClickListener() {
							// Cancel needs no action here.
							@Override
							public void onClick(View v) {
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends amount and fee as the raw strings from loanInfo, not the
								// parsed floats, together with pid.
								String url = ApiUrls.getSubmitAdvanceCashbackUrl();
								Map<String, String> params = new HashMap<String, String>();
								params.put("amount", loanInfo.optString("amount"));
								params.put("fee", loanInfo.optString("fee"));
								params.put("pid", pid);
								HttpApi.post(
												url,
												new AjaxParams(params),
												new ApiCallback() {
													// Returns true for any String response that parses
													// as JSON and has error_code, including "0". Code
													// 2001 toasts the error and logs out, 16102 returns
													// silently, and any other code toasts the error. It
													// returns false when the response is not a String,
													// is not valid JSON or lacks error_code.
													private boolean handleErrorCode(
															Object t) {
														if (t instanceof String) {
															try {
																JSONObject obj = new JSONObject(
																		(String) t);
																if (obj.has("error_code")) {
																	String error_code = obj.optString("error_code");
																	if ("0" .equals(error_code)) {
																		return true;
																	} else if ("2001" .equals(error_code)) {
																				DialogUtils
																				.showToast(
																						AppContext.context,
																						obj.optString("error"));
																		AppContext
																				.logout();
																		return true;
																	} else if ("16102" .equals(error_code)) {
																		return true;
																	} else {
																			DialogUtils
																				.showToast(
																						AppContext.context,
																						obj.optString("error"));
																		return true;
																	}
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
														return false;
													}

													@Override
													public void onStart() {
														super.onStart();
													};

													@Override
													public void onCustomerSuccess(
															Object t) {
														// A non-String response is ignored; a missing
														// loan_id reaches commit as an empty string.
														if (t instanceof String) {
															try {
																JSONObject obj = new JSONObject(
																		(String) t);

																commit(obj.optString("loan_id"));
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													};

													@Override
													public void onSuccess(
															final Object t) {
														if (t instanceof String) {
															AppLogger
																	.error("result=="
																			+ t.toString());
														} else {
															AppLogger
																	.error("获取数据成功");
														}
														// A true result from handleErrorCode sends the
														// response to the error prompt; a false result
														// treats it as success and calls commit.
														if (handleErrorCode(t)) {
															onCustomerError(t);
														} else {
															onCustomerSuccess(t);
														}
													};

													@Override
													public void onCustomerError(
															Object t) {
														// Casts the response to String and shows its "error"
														// text in a prompt with a "我知道了" button.
														try {
															JSONObject obj = new JSONObject(
																	(String) t);
															DialogUtils
																	.showPromptWithMessage(
																			MoneyFanxianActivity.this,
																			obj.optString("error"),
																			"我知道了",
																			new View.OnClickListener() {
																				@Override
																				public void onClick(
																						View v) {
																					// Hides the soft keyboard when the error prompt is
																					// dismissed.
																					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
																					// Uses the decor view's window token, so the
																					// keyboard is hidden whichever view had focus.
																					imm.hideSoftInputFromWindow(
																							MoneyFanxianActivity.this.getWindow().getDecorView().getWindowToken(),
																							0);
																				}
																			},
																			null);
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void showNetworkError() {
														super.showNetworkError();
													};

													@Override
													public void onFailure(
															Throwable t,
															int errorNo,
															String strMsg) {
														super.onFailure(t, errorNo,
																strMsg);
													}
												});
								
							}
						}
						, new ViewStateListener() {
							@Override
							public void updateViews(TextView title,
									TextView message, Button cancelBtn,
									Button confirmBtn, Button thirdBtn) {
								if (message.getText() instanceof Spannable) {
									NoUnderlineSpan myNoUnderLineSpan = new NoUnderlineSpan();
									Spannable sp = (Spannable) message.getText();
									message.setLinkTextColor(getResources()
											.getColor(R.color.v3_prompt));
									sp.setSpan(myNoUnderLineSpan, 0, sp.length(),
											Spannable.SPAN_MARK_MARK);
								}
								cancelBtn.setTextColor(getResources()
												.getColor(R.color.v6_index_tag_gray));
							}
						});
			break;
			
		default:
			break;
		}
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For non-OK results only the login request matters: a cancelled login closes this screen,
		// and other request codes are ignored.
		if (resultCode != Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOGIN:
				finish();
				break;
			}
		} else {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// A successful application passes RESULT_OK back to this screen's caller and
				// closes it.
				if (requestCode == REQUEST_APPLY) {
					setResult(RESULT_OK);
					finish();
				} else {
					switch (requestCode) {
					case REQUEST_LOGIN:
						// After a successful login the data is fetched again with the same intent
						// extras.
						loadData();
						break;
					case REQUEST_REFRESH:
						// initViews resets the title and listeners and also calls loadData, so a
						// refresh reloads the data.
						initViews();
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
