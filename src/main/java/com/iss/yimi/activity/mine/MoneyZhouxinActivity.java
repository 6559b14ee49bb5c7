/*
 * Shows the weekly salary advance screen. On create it may open a prompt screen first, then
 * fetches the advance data, fills the amount, fee and status views, and wires the apply button to
 * a confirm dialog that posts the request. The fetch result comes back to handlerMessage as an
 * MSG_LOAD_INFO message and is passed on to showSalaryInfo. The salaryInfo field keeps the last
 * result, which the apply dialog and the progress screen read later. A successful submit calls
 * commit to open the apply flow, and an OK result from the apply, progress or list screens reloads
 * the data.
 */
package com.iss.yimi.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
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
import com.iss.yimi.activity.service.MoneyZhouxinPromptActivity;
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
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周薪
 */
public class MoneyZhouxinActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the login screen; in onActivityResult, any result other than RESULT_OK
	 * under this code closes this screen.
	 */
	private final int REQUEST_LOGIN = 20000;
	/**
	 * Message codes for handlerMessage; the MSG_LOAD_INFO message carries the finished BaseOperate
	 * from loadSalaryInfo.
	 */
	private final int MSG_LOAD_INFO = 10000;
	private final int MSG_APPLY = 10001;

	/**
	 * 如果申请了周薪之后跳转到申请流程界面需要返回刷新布局（提现/补新信息）
	 */
	private final int REQUEST_APPLY = 10002;

	/**
	 * 周薪申请进度中申请中的进度
	 */
	private final int REQUEST_PROCESS = 10003;

	/**
	 * 周薪列表
	 */
	private final int REQUEST_LIST = 10004;

	/**
	 * 周薪提示信息
	 */
	private final int REQUEST_PROMPT = 10005;
	/**
	 * Last JSON passed to showSalaryInfo, and null before that. The money_apply and
	 * money_oper_text listeners are only attached inside showSalaryInfo, so this is set before
	 * either click can read it.
	 */
	private JSONObject salaryInfo;

	/**
	 * Agreement checkbox; when the amount is non-zero, its checked state decides whether the apply
	 * button acts.
	 */
	private CheckBox agreeCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_money_zhouxin_activity);
		// The preference defaults to true, so the prompt opens until false is stored under this
		// key. An OK result from the prompt runs initViews again, which also refetches the data.
		if (PrefsStore.getInstance(this).getBoolean("frist_use_zhouxin", true)) {
			startOtherActivity(MoneyZhouxinPromptActivity.class, null, REQUEST_PROMPT);
		}
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. If login returns without RESULT_OK, onActivityResult finishes the
		// activity.
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		}
	}

	/**
	 * Sets up the title bar and click targets, then starts the data load. It also runs after the
	 * prompt returns OK, which sets the listeners again and refetches.
	 */
	private void initViews() {
		setTitle("周薪");
		setOperateTxt("说明", this);
		setBtnLeft(R.drawable.btn_back, this);

		agreeCheck = (CheckBox) findViewById(R.id.yimi_zhouxin_check);
		findViewById(R.id.money_apply_detail_con).setOnClickListener(this);
		findViewById(R.id.money_salary_con).setOnClickListener(this);
		findViewById(R.id.yimi_zhouxin_xieyi).setOnClickListener(this);

		loadSalaryInfo();
	}

	/**
	 * 加载周薪基本数据
	 */
	public void loadSalaryInfo() {
		final BaseOperate operate = new BaseOperate();
		// An empty Bundle is sent as parameters. The callback only hands the operate object to the
		// handler, so all view work happens in handlerMessage.
		operate.fetchData(this, ApiUrls.getAdvanceSalaryUrl(), new Bundle(), new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				getHandler().sendMessage(getHandler().obtainMessage(MSG_LOAD_INFO, operate));
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case MSG_LOAD_INFO:
				BaseOperate loadInfoOper = (BaseOperate) msg.obj;
				// Only a response that passes verifyLoginAndToast is shown. Any exception thrown
				// while filling the views is caught and ignored, so the earlier view state stays.
				if (loadInfoOper.verifyLoginAndToast(this)) {
					JSONObject json = loadInfoOper.getJson();
					try {
						showSalaryInfo(json);
					} catch (Exception e) {
					}
				}
				break;
			case MSG_APPLY:
				Bundle b = new Bundle();
				BaseOperate applyInfoOper = (BaseOperate) msg.obj;
				if (applyInfoOper.verifyLoginAndToast(this)) {
					JSONObject json = applyInfoOper.getJson();
					// A missing loan_id becomes "" before the apply screen is opened.
					b.putString("loan_id", json.optString("loan_id", ""));
					startOtherActivity(MoneyZhouxinApplyActivity.class, b, REQUEST_APPLY);
				}
				break;

		}
	}


	/**
	 * 提交其他信息
	 *
	 * @param loan_id
	 */
	public void commit(String loan_id) {
		// Called by the submit success path with the loan_id the server returns. An OK result from
		// the apply screen triggers a reload.
		Bundle b = new Bundle();
		b.putString("loan_id", loan_id);
		startOtherActivity(MoneyZhouxinApplyActivity.class, b, REQUEST_APPLY);
	}

	/**
	 * 显示周薪基本信息
	 *
	 * @param json
	 */
	private void showSalaryInfo(JSONObject json) {
		this.salaryInfo = json;
		// Missing keys fall back to defaults: amount "0.00", fee "0元", and advance_status 0.
		// Status 0 matches none of the status branches below, so both status blocks keep their
		// layout visibility.
		String amount = json.optString("amount", "0.00");
		String fee = json.optString("fee", "0元");
		int status = json.optInt("advance_status");
		String desc = json.optString("description", "");
		TextView numberTv = (TextView) findViewById(R.id.wallet_number);
		TextView numberFeeTv = (TextView) findViewById(R.id.wallet_number_fee);
		TextView applyTv = (TextView) findViewById(R.id.money_apply);

		// Only the exact strings "0" and "0.00" disable the button; a value such as "0.0" would go
		// to the enabled branch.
		if(amount.equals("0")||amount.equals("0.00")){
			applyTv.setTextColor(Color.parseColor("#f5f5f5"));
			applyTv.setBackgroundResource(R.drawable.btn_bg_no_line_gray);
			applyTv.setClickable(false);
		} else {
			applyTv.setOnClickListener(this);
			final ArrayList<ValidateItem> btnVal = new ArrayList<ValidateItem>();
			final ButtonStateController stateController=new ButtonStateController(applyTv,this,ValidateHelper.addItem(btnVal, agreeCheck, new ValidateItem.Validator() {

						@Override
						public boolean validate(View item) {
							return ((CheckBox) item).isChecked();
						}
					}
			));
			agreeCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					stateController.performClick(agreeCheck);
				}
			});

			applyTv.setOnClickListener(stateController);
		}
		numberTv.setText(amount);
		numberFeeTv.setText("申请费用：" + fee + "元");

		// Status 1 shows the first operation block and hides the second.
		if (status == 1) {
			findViewById(R.id.money_oper_status1).setVisibility(View.VISIBLE);
			findViewById(R.id.money_oper_status2).setVisibility(View.GONE);
		} else if (status == 2) {// 状态2返回描述信息
			findViewById(R.id.money_oper_status2).setVisibility(View.VISIBLE);
			findViewById(R.id.money_oper_status1).setVisibility(View.GONE);
			TextView operText = (TextView) findViewById(R.id.money_oper_text);
			operText.setText(desc);
			operText.setTextColor(getResources().getColor(R.color.v5_fanxian_green));
			operText.setOnClickListener(this);
		} else if (status == 3) {// 状态3隐藏周薪部分内容
			// Shows the second block with gray, non-clickable text. A blank description is
			// replaced by the fixed message that the current employer does not support the
			// advance.
			findViewById(R.id.money_oper_status2).setVisibility(View.VISIBLE);
			findViewById(R.id.money_oper_status1).setVisibility(View.GONE);
			TextView operText = (TextView) findViewById(R.id.money_oper_text);
			operText.setText(StringUtils.isBlank(desc) ? "你当前入职企业不支持申请周薪" : desc);
			operText.setTextColor(getResources().getColor(R.color.v6_money_status_tip_gray));
			operText.setOnClickListener(null);
			operText.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.include_title_btn_left:
				finish();
				break;

			case R.id.include_title_txt_right:
				Bundle b = new Bundle();
				b.putString("title", "周薪说明");
				// Opens the instruction page for index 6 in the web view, titled "周薪说明".
				b.putString("url", ApiUrls.getInstructionUrl(6));
				startOtherActivity(WebViewActivity.class, b, false);
				break;
			// 服务条款
			case R.id.yimi_zhouxin_xieyi:
				Bundle b2 = new Bundle();
				StringBuilder sb2 = new StringBuilder();
				// Builds the terms page address and opens it in the web view under the title
				// "服务条款".
				sb2.append("http://m.app.example/").append("pages/jsp/zxLicense.html");
				b2.putString("title", "服务条款");
				b2.putString("url", sb2.toString());
				startOtherActivity(WebViewActivity.class, b2, false);
				break;

			// 申请提现
			case R.id.money_apply:
				// Amount and fee are read again from salaryInfo, so the dialog matches the data
				// most recently shown.
				final String cash = salaryInfo.optString("amount");
				final String fee = salaryInfo.optString("fee");
				// The repayment figure is amount plus fee, both parsed as floats and then
				// formatted. For example, "500.00" and "5.00" give 505.00 in the message.
				String promptStr = String.format("你申请%s元费用%s元，由星禾平台代扣招聘方当月工资中的%s元自动还款。请确认是否继续申请。", cash, fee, DataUtils.formatTwoDecimals(DataUtils.parseFloatOrZero(cash) + DataUtils.parseFloatOrZero(fee)));
				final String needCommitStr = "<u>" + promptStr + "</u>";
				Html.fromHtml(needCommitStr);

				// The cancel listener does nothing itself. The confirm listener posts the amount
				// and fee to the submit URL.
				DialogUtils.showIconPromptTwoButtonsWithCallback(MoneyZhouxinActivity.this, 0, null, promptStr, getString(R.string.cancel2), getString(R.string.confirm2), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = ApiUrls.getSubmitAdvanceSalaryUrl();
						Map<String, String> params = new HashMap<String, String>();
						params.put("amount", salaryInfo.optString("amount"));
						params.put("fee", salaryInfo.optString("fee"));
						HttpApi.post(url, new AjaxParams(params), new ApiCallback() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onRequestFinish() {
								super.onRequestFinish();
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onSuccess(Object result) {
								if(result instanceof String){
									AppLogger.error("result=="+result.toString());
								}else{
									AppLogger.error("获取数据成功");
								}
								// checkResponse returns true for an error reply, which routes the
								// result to onCustomerError; everything else goes to
								// onCustomerSuccess.
								if (checkResponse(result)) {
									onCustomerError(result);
								} else {
									onCustomerSuccess(result);
								}
							}

							private boolean checkResponse(Object response) {
								// Only a String reply that parses as JSON and has error_code
								// returns true or false here. "0" returns false. Code 2001 shows
								// the error toast and handles the expired login. Code 16101 shows
								// nothing. Any other code shows the toast, and all non-zero codes
								// return true. Non-string replies, replies without error_code and
								// JSON that fails to parse reach the final false and count as
								// success.
								boolean state = true;
								if (response instanceof String) {
									try {
										JSONObject json = new JSONObject((String) response);
										if (json.has("error_code")) {
											String error_code = json.optString("error_code");
											//判断是否正确返回
											if ("0".equals(error_code)) {
												state = false;
											} else if ("2001".equals(error_code)) {//判断是否被登录需要验证
												DialogUtils.showToast(AppContext.context, json.optString("error"));
												AppContext.handleLoginExpired();
											} else if ("16101".equals(error_code)) {
											} else {
												DialogUtils.showToast(AppContext.context, json.optString("error"));
											}
											return state;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								return false;
							}

							@Override
							public void onCustomerSuccess(Object data) {
								if (data instanceof String) {
									try {
										JSONObject j = new JSONObject((String) data);
										// A success reply's loan_id goes to commit, which opens
										// the apply flow.
										commit(j.optString("loan_id"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onCustomerError(Object result) {
								try {
									// The String cast holds because checkResponse returns true
									// only for String replies.
									JSONObject json = new JSONObject((String) result);
									DialogUtils.showPromptWithMessage(MoneyZhouxinActivity.this, json.optString("error"), "我知道了", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Closing the error prompt hides the soft keyboard and
											// reloads the advance data, so the screen shows the
											// server's current state.
											InputMethodManager imm = (InputMethodManager) MoneyZhouxinActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(MoneyZhouxinActivity.this.getWindow().getDecorView().getWindowToken(), 0);
											loadSalaryInfo();
										}
									}, null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}, new ViewStateListener() {// 设置描述文字中的链接颜色，并去掉下划线
					@Override
					public void updateViews(TextView mTitle, TextView message, Button detailListBtn, Button routeBtn, Button checkInBtn) {
						// Gives links in the dialog message the prompt color and removes
						// underlines across the whole text, but only when the text is Spannable.
						if (message.getText() instanceof Spannable) {
							NoUnderlineSpan myns = new NoUnderlineSpan();
							Spannable sp = (Spannable) message.getText();
							message.setLinkTextColor(getResources().getColor(R.color.v3_prompt));
							sp.setSpan(myns, 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
						// Sets the first button of the dialog to gray text.
						detailListBtn.setTextColor(getResources().getColor(R.color.v6_index_tag_gray));


					}
				});
				break;
			// 点击周薪进度
			case R.id.money_oper_text:
				Bundle b1 = new Bundle();
				// The progress screen gets the stored loan_id, or "" when salaryInfo has none; an
				// OK result triggers a reload.
				b1.putString("loan_id", salaryInfo.optString("loan_id", ""));
				startOtherActivity(MoneyZhouxinProcessActivity.class, b1, REQUEST_PROCESS);
				break;
			// 查看申请明细
			case R.id.money_apply_detail_con:
				// An OK result from the advance list screen triggers a reload.
				startOtherActivity(MoneyZhouxinListActivity.class, null, REQUEST_LIST);
				break;
			// 查看工资明细
			case R.id.money_salary_con:
				// Opened without a request code that onActivityResult handles, so returning from
				// the salary list does not refresh this screen.
				startOtherActivity(MoneySalaryListActivity.class, new Bundle(), false);
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK, the apply, progress and list screens reload the data, and the prompt
		// screen reruns initViews. Without it, only the login request code has an effect: it
		// finishes this screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_APPLY:
					loadSalaryInfo();
					break;
				case REQUEST_PROCESS:
					loadSalaryInfo();
					break;
				case REQUEST_LIST:
					loadSalaryInfo();
					break;
				case REQUEST_PROMPT:
					initViews();
					break;
			}
		} else {
			if (requestCode == REQUEST_LOGIN) {
				finish();
			}
		}
	}
}
