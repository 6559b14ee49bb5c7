/*
 * Lets a logged-in user claim a lottery prize by typing a picture verification code. The code
 * image is downloaded on a background thread, with Basic credentials when the account and token
 * are set, and handed back through MSG_CODE_LOADED. The loadingCode flag keeps a second download
 * from starting while one is running, and it is cleared whether or not the download succeeds.
 * Submitting sends the typed code, plus the lottery id and flag from the Intent, through
 * LotteryRequest, and handlerMessage picks a dialog action from the error code. Login and mobile
 * verification run in other activities; a non-OK result from either closes this page.
 */
package com.iss.yimi.activity.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.request.LotteryRequest;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.model.User;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.PromptDialog;
import com.iss.yimi.view.gif.GifView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能简述
 *
 * 1、页面Intent传值EXTRA_LOTTERY_ID 和 EXTRA_LOTTERY_FLAG
 * 2、onCreate 调用loadVerifyCode 加载验证码
 * 3、点击提交验证码提交请求
 */
public class LotteryGetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 抽奖ID
	 */
	public static final String EXTRA_LOTTERY_ID = "lottery_id";
	/**
	 * 抽奖标识
	 */
	public static final String EXTRA_LOTTERY_FLAG = "lottery_flag";
	
	/**
	 * 消息标识
	 */
	private final int MSG_CODE_LOADING = 10000;
	/**
	 * 验证码加载完成的消息
	 */
	private final int MSG_CODE_LOADED = 10001;
	/**
	 * 提交验证码的结果消息
	 */
	private final int MSG_VERIFY_RESULT = 10002;
	/**
	 * 登录请求码
	 */
	private final int REQUEST_LOGIN = 20000;
	/**
	 * 手机认证
	 */
	private final int REQUEST_VERIFY_MOBILE = 20001;
	/**
	 * 验证码输入框
	 */
	private EditText codeInput = null;
	/**
	 * 显示验证码的地方
	 */
	private GifView codeImage = null;
	/**
	 * 验证码状态文字
	 */
	private TextView stateText = null;
	
	/**
	 * 标识正在加载抽奖验证码，防止重复点击产生多个线程
	 */
	private boolean loadingCode = false;
	/**
	 * 抽奖ID
	 */
	private String lotteryId = null;
	/**
	 * 抽奖标识
	 */
	private String lotteryFlag = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_get_activity);
		initViews();
		// With no login info nothing loads here; onResume opens LoginActivity, and a successful
		// login result calls loadVerifyCode.
		if (UserManager.getInstance().hasLoginInfo(LotteryGetActivity.this)) {
			loadVerifyCode();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!UserManager.getInstance().hasLoginInfo(LotteryGetActivity.this)) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		}
		
		// Runs on every resume, so while the stored user still has an empty mobile number the
		// prompt appears again; its button opens mobile verification and the Back key finishes the
		// page.
		User user = UserManager.getInstance().loadUser(LotteryGetActivity.this);
		if (user != null && StringUtils.isEmptyString(user.getMobile())) {
			DialogUtils.showSpannablePrompt(this, 0, false, getString(R.string.prompt), new SpannableStringBuilder(getString(R.string.prompt_lingjiang)), 
					getString(R.string.good), null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startOtherActivity(FirstVerifyMobileActivity.class, null, REQUEST_VERIFY_MOBILE);
						}
					}, null, null, new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								LotteryGetActivity.this.finish();
								return true;
							}
							return false;
						}
					});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the GIF view's resources when the page is destroyed.
		if (codeImage != null) {
			codeImage.release();
		}
	}
	
	/**
	 * 功能简述：初始化界面上的组件
	 */
	private void initViews() {
		setBtnLeft(R.drawable.btn_back, this);
		setTitle(getString(R.string.prize_get_lottery_verify));
		
		// With no extras bundle the NullPointerException is swallowed, so the id and flag stay
		// null and are put into the submit parameters as null.
		try {
			lotteryId = getIntent().getExtras().getString(EXTRA_LOTTERY_ID);
			lotteryFlag = getIntent().getExtras().getString(EXTRA_LOTTERY_FLAG);
		} catch (NullPointerException e) {
		}
		
		stateText = (TextView) findViewById(R.id.verify_code_state);
		stateText.setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.verify_code_edt);
		findViewById(R.id.submit).setOnClickListener(this);
		codeImage = (GifView) findViewById(R.id.verify_code_gif);
		codeImage.setOnClickListener(this);
		codeImage.setGifImageType(GifView.GifImageType.COVER);
		codeImage.setDisplaySize(getResources().getDimensionPixelOffset(R.dimen.verify_code_width), getResources().getDimensionPixelOffset(R.dimen.verify_code_height));
	}
	
	/**
	 * 功能简述：加载验证码
	 * 加载成功显示验证码，否则显示“重新获取”
	 */
	private void loadVerifyCode() {
		// Returns early while a download is in flight; the flag is set here on the UI thread and
		// cleared in the worker's finally block.
		if (loadingCode) return;
		loadingCode = true;
		stateText.setText(getString(R.string.prize_get_verify));
		stateText.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the image's space in the layout while the loading text shows.
		codeImage.setVisibility(View.INVISIBLE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = null;
				HttpURLConnection urlConnection = null;
				InputStream in = null;
				ByteArrayOutputStream out = null;
				try {
					urlConnection = (HttpURLConnection) new URL(ApiUrls.getCertCodeUrl()).openConnection();
					urlConnection.setRequestMethod("GET");
					// Both timeouts are 20 * 1000 = 20000 ms, or 20 seconds.
					urlConnection.setReadTimeout(20 * 1000);
					urlConnection.setConnectTimeout(20 * 1000);
					urlConnection.addRequestProperty("User-Agent", DeviceInfo.getAppUserAgent(LotteryGetActivity.this));
					User user = UserManager.getInstance().loadUser(LotteryGetActivity.this);
					// The header is added only when both the account and the token are non-empty.
					// Its value is Base64 of account:token, and NO_WRAP keeps line breaks out of
					// the header value.
					if (user != null && !StringUtils.isEmptyString(user.getAccount()) && !StringUtils.isEmptyString(user.getUser_token())) {
						urlConnection.addRequestProperty("Authorization", "Basic " + Base64.encodeToString((user.getAccount() + ":" + user.getUser_token()).getBytes(), Base64.NO_WRAP));
					}
					urlConnection.connect();
					in = urlConnection.getInputStream();
					out = new ByteArrayOutputStream();
					int read = -1;
					// Copies one byte per call until read returns -1 at the end of the stream.
					while ((read = in.read()) != -1) {
						out.write(read);
					}
					bytes = out.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// 无论成功与否都通知界面，并允许重新加载
					getHandler().sendMessage(getHandler().obtainMessage(MSG_CODE_LOADED, bytes));
					loadingCode = false;
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
					} finally {
						// The inner finally disconnects even when closing a stream throws.
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 功能简述：提交用户输入的验证码
	 * 1、判断输入框是否为空
	 * 2、根据错误码做相应的提示处理
	 */
	private void submitCode() {
		// The input is trimmed, so an entry of only spaces counts as empty and shows the not-null
		// prompt instead of sending a request.
		final String code = codeInput.getText().toString().trim();
		if (StringUtils.isEmptyString(code)) {
			DialogUtils.showDefaultPrompt(this, getString(R.string.error_verify_not_null), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					codeInput.setText("");
					codeInput.requestFocus();
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, null);
		} else {
			Bundle params = new Bundle();
			params.putString("cert_code", code);
			params.putString("lottery_id", lotteryId);
			params.putString("flag", lotteryFlag);
			final LotteryRequest request = new LotteryRequest();
			// The callback only forwards the finished request to the handler, which shows any
			// dialog on the activity's thread.
			request.load(this, params, new OperateCallback() {
				@Override
				public void onFinished() {
					if (request != null) {
						getHandler().sendMessage(getHandler().obtainMessage(MSG_VERIFY_RESULT, request));
					}
				}
			});
		}
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_CODE_LOADED:
			byte[] bytes = (byte[]) msg.obj;
			// On null the state text changes to the retry wording and stays tappable; the image
			// stays invisible.
			if (bytes != null) {
				stateText.setVisibility(View.GONE);
				codeImage.setVisibility(View.VISIBLE);
				codeImage.setGifImage(bytes);
			} else {
				stateText.setText(getString(R.string.prize_get_reverify));
				stateText.setVisibility(View.VISIBLE);
			}
			break;
		case MSG_VERIFY_RESULT:
			final LotteryRequest request = (LotteryRequest) msg.obj;
			if (!request.isSuccess()) {
				// Error 3007 and unlisted codes clear the input and toggle the keyboard. 3008 also
				// starts a new code download first. 3009 returns RESULT_OK and closes the page.
				switch (request.getErrorCode()) {
				case 3007:
					DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							codeInput.setText("");
							codeInput.requestFocus();
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, null);
					break;
				case 3008:
					DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadVerifyCode();
							codeInput.setText("");
							codeInput.requestFocus();
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, null);
					break;
				case 3009:
					DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setResult(RESULT_OK);
							finish();
						}
					}, null);
					break;
				case 11002://手机未认证
					// The confirm button opens mobile verification; a non-OK result from it
					// finishes this page in onActivityResult.
					PromptDialog promptDialog = new PromptDialog(this);
					promptDialog.setContent(request.getErrorMessage());
					promptDialog.setConfirmButton("好", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startOtherActivity(FirstVerifyMobileActivity.class, null, REQUEST_VERIFY_MOBILE);
						}
					});
					promptDialog.show();
					break;
				default:
					DialogUtils.showDefaultPrompt(this, request.getErrorMessage(),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							codeInput.setText("");
							codeInput.requestFocus();
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, null);
					break;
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
		case R.id.verify_code_gif:
		// Tapping either the image or the state text reloads the code, and loadingCode prevents
		// overlapping downloads.
		case R.id.verify_code_state:
			loadVerifyCode();
			break;
		case R.id.submit:
			submitCode();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_LOGIN is acted on when the result is OK. A successful mobile verification
		// just returns here, where onResume checks the mobile number again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOGIN:
				loadVerifyCode();
				break;
			}
		} else {
			// Backing out of login or mobile verification closes the page, since a prize cannot be
			// claimed without either.
			if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_VERIFY_MOBILE) {
				finish();
			}
		}
	}
	
}
