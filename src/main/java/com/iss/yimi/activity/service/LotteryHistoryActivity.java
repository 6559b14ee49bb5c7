/*
 * Shows the signed-in user's lottery prize history in a list and routes each prize to the right
 * claim screen. The list is loaded through TalkListService, whose result returns as a handler
 * message and replaces the shared history list in place. Claiming a prize may first require mobile
 * verification, and third-party prizes are reachability-checked on a background thread before they
 * open. Results from login, claim, third-party and verification screens come back through
 * onActivityResult, which reloads the history or resumes a held claim.
 */
package com.iss.yimi.activity.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.adapter.LotteryHistoryAdapter;
import com.iss.yimi.activity.service.request.TalkListService;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.model.User;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class LotteryHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * What codes for messages posted to getHandler() and dispatched in handlerMessage.
	 */
	private final int MSG_HISTORY_LOADED = 10000;
	private final int MSG_THIRD_URL_READY = 10001;
	private final int MSG_THIRD_ERROR = 10002;

	/**
	 * Request codes passed to startOtherActivity and matched again in onActivityResult to decide
	 * between reloading, resuming a claim or finishing.
	 */
	public final int REQUEST_LOGIN = 20000;
	public final int REQUEST_LOTTERY_GET = 20001;
	public final int REQUEST_THIRD_PARTY = 20002;
	private final int REQUEST_VERIFY_MOBILE = 20003;

	private LotteryHistoryAdapter adapter = null;
	private ArrayList<JSONObject> history = null;
	private ListView listView = null;

	/**
	 * Prize whose claim was interrupted by the mobile-verification prompt; it is claimed once
	 * REQUEST_VERIFY_MOBILE returns RESULT_OK.
	 */
	public JSONObject pendingPrize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_history_activity);

		initView();

		// Without login info nothing loads here; onResume opens the login screen, and a successful
		// login result triggers loadHistory.
		if (UserManager.getInstance().hasLoginInfo(this)) {
			loadHistory();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (history != null)
			history.clear();
	}

	private void initView() {
		setTitle(getString(R.string.lottery_history));
		setBtnLeft(R.drawable.btn_back, this);
		setOperateTxt(getString(R.string.mine_lottery_describe), this);

		listView = (ListView) findViewById(R.id.list);
		// The adapter keeps this same list instance, so later updates must clear and refill it
		// rather than assign a new list.
		history = new ArrayList<JSONObject>();
		adapter = new LotteryHistoryAdapter(this, history);
		adapter.setGoToLottery(new LotteryHistoryAdapter.OnGetLotteryListener() {

			@Override
			public void gotoGetLottery(JSONObject data) {
				User user = UserManager.getInstance().loadUser(LotteryHistoryActivity.this);
				// A loaded user with an empty mobile number must verify it before claiming; a null
				// user skips the prompt and claims directly.
				if(user != null && 
						(StringUtils.isEmptyString(user.getMobile()))){
					pendingPrize = data;
					DialogUtils.showSpannablePrompt(
							LotteryHistoryActivity.this,
							0,
							false,
							getString(R.string.prompt),
							new SpannableStringBuilder(
									getString(R.string.prompt_lingjiang)),
							getString(R.string.good),
							null,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startOtherActivity(FirstVerifyMobileActivity.class,null,REQUEST_VERIFY_MOBILE);
									
								}
							},
							null,null,new DialogInterface.OnKeyListener() {
								
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode,
										KeyEvent event) {
									// Back on this prompt closes the whole activity, not only the
									// dialog.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										finish();
										return true;
									}
									return false;
								}
							});
				}else{
					lottery(data);					
				}
			}
		});
		listView.setAdapter(adapter);

		updateEmptyView();
	}
	
	/**
	 * 领奖
	 */
	public void lottery(JSONObject object){
		// Type "4" prizes are claimed on an external page; every other type opens
		// LotteryGetActivity with the prize id and flag.
		if (object.optString("prize_type", "").equals("4")){
			final String url = object.optString(
					"prize_url", "");
			final String prizeUrl = url
					+ (url.indexOf("?") == -1 ? "?" : "&")
					+ "lotteryId="
					+ object.optString("pid");
			// The HTTP probe blocks, so it runs on its own thread and reports only through handler
			// messages, which handlerMessage turns into opening the page or showing a toast.
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					if (isUrlReachable(prizeUrl)) {// 目标网址有响应
						getHandler()
								.sendMessage(
										getHandler().obtainMessage(
												MSG_THIRD_URL_READY,
												prizeUrl));
					} else {
						getHandler().sendMessage(
								getHandler().obtainMessage(MSG_THIRD_ERROR,
										prizeUrl));
					}
				}
			});
			th.start();
		}else{
			Bundle b = new Bundle();
			b.putString("lottery_id", object.optString("pid"));
			b.putString("lottery_flag", object.optString("flag"));
			startOtherActivity(LotteryGetActivity.class, b,
					REQUEST_LOTTERY_GET);
		}
	}

	private void updateEmptyView() {

		if (history == null || history.size() == 0) {
			findViewById(R.id.no_history).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		} else {
			findViewById(R.id.no_history).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void loadHistory() {
		final TalkListService talkList = new TalkListService();
		talkList.load(this, null, new BaseOperate.OperateCallback() {

			@Override
			public void onFinished() {
				// The service object itself is sent as the message payload so the handler can read
				// both its success state and its items.
				if (talkList != null) {
					getHandler().sendMessage(
							getHandler().obtainMessage(MSG_HISTORY_LOADED,
									talkList));
				}
			}
		});
	}

	/**
	 * 检查网路是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean _is_network_reachable = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			_is_network_reachable = true; // 网络可用
			LogUtils.info("LotteryHistoryActivity",
					"The net was connected");
		} else {
			LogUtils.info("LotteryHistoryActivity", "The net was bad!");
		}
		return _is_network_reachable;
	}

	/**
	 * 测试指定的网址是否可连接
	 */
	public static boolean isUrlReachable(String strUrl) {
		// Starting at 404 makes any exception (bad URL, no connection) return false; only an exact
		// 200 counts as reachable.
		int responseCode = 404;
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			responseCode = conn.getResponseCode();
			LogUtils.error("LotteryHistoryActivity",
					"checkURL code:" + responseCode);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return responseCode == 200;
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_HISTORY_LOADED:
			TalkListService talkList = (TalkListService) msg.obj;
			// On a failed load the current list and empty view are left untouched.
			if (talkList.isSuccess(this)) {
				this.history.clear();
				this.history.addAll(talkList.getItems());

				// The empty view is toggled before notifying so the list becomes visible when the
				// first items arrive.
				updateEmptyView();

				adapter.notifyDataSetChanged();
			}
			break;
		case MSG_THIRD_URL_READY:
			String prizeUrl = (String) msg.obj;
			Bundle b = new Bundle();
			b.putString("title", getString(R.string.lottery_history));
			b.putString("url", prizeUrl);
			startOtherActivity(LotteryThirdActivity.class, b,
					REQUEST_THIRD_PARTY);
			break;
		case MSG_THIRD_ERROR:
			DialogUtils.showToast(this,
					getString(R.string.lottery_third_error));
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login, claim and third-party results all reload the history so newly won or claimed
		// prizes show.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOGIN:
				// 每次重新登陆刷新
				loadHistory();
				break;
			case REQUEST_LOTTERY_GET:
				loadHistory();
				break;
			case REQUEST_THIRD_PARTY:
				loadHistory();
				break;
			case REQUEST_VERIFY_MOBILE:
				if(resultCode == RESULT_OK && pendingPrize != null){
					lottery(pendingPrize);
				}
				break;
			default:
				break;
			}

		} else {
			// Leaving the login screen without logging in ends this screen too, since it cannot
			// show anything without a user.
			switch (requestCode) {
			case REQUEST_LOGIN:
				// 登录页面没有登录之后直接跳走，finish返回之前页面
				finish();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_txt_right:
			Bundle indescriptBundle = new Bundle();
			indescriptBundle.putString("title",
					getString(R.string.mine_lottery_describe));
			indescriptBundle.putString("url",
					ApiUrls.getInstructionUrl(2));
			// Opens the lottery instruction page, using the URL that ApiUrls.getInstructionUrl
			// returns for 2, in the shared web view.
			startOtherActivity(WebViewActivity.class, indescriptBundle, false);
			break;
		}
	}

}
