/*
 * Turns points into lottery draws. Loading fetches current points, draw count and the exchange
 * base; an exchange request returns the new values, and the change from old to new is animated by
 * background threads that post intermediate values to the handler. The exchange button stays
 * disabled from the request until the last running animation thread finishes (tracked in animTasks
 * under the activity's monitor), or until an enable message is posted directly when nothing
 * changed or the request was rejected. The right title button opens the lottery screen, and an OK
 * return from it or from login reloads the figures.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.LotteryActivity;
import com.iss.yimi.activity.service.request.ScoreInfoRequest;
import com.iss.yimi.activity.service.request.ScoreRequest;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CircularButton;

import java.util.ArrayList;

public class ScoreExchangeActivity extends BaseActivity implements View.OnClickListener{
	public static final String HIDDEN_RIGHT_BTN_KEY = "hidden_right_btn";
	private final int MAX_DISPLAY_SCORE = 99999;
	private final int MSG_EXCHANGE_INFO_LOADED = 10000;
	private final int MSG_EXCHANGE_DONE = 10001;
	private final int MSG_CURRENT_ANIM = 10002;
	private final int MSG_LOTTERY_ANIM = 10003;
	private final int MSG_EXCHANGE_ENABLE = 10004;
	public final int REQUEST_LOGIN = 20000;
	public final int REQUEST_LOTTERY = 20001;
	/**
	 * Last known figures; set from load and exchange results and used both for display and for the
	 * threshold check in doExchange.
	 */
	private int currentScore = 0;
	private int lotteryCount = 0;
	/**
	 * Points needed per exchange; 100 is shown in the prompt until the server's value arrives.
	 */
	private int threshold = 100;
	private TextView currentText = null;
	private TextView lotteryText = null;
	private CircularButton exchangeButton = null;
	/**
	 * Animation threads still running; created on first use, and whichever finishes last posts
	 * MSG_EXCHANGE_ENABLE.
	 */
	private ArrayList<Runnable> animTasks = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_exchange_activity);
		initView();
		if(UserManager.getInstance().hasLoginInfo(this)){
			loadExchangeInfo();			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!UserManager.getInstance().hasLoginInfo(this)){
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		}
	}

	private void initView(){
		setTitle(getString(R.string.mine_score_exchange));
		setBtnLeft(R.drawable.btn_back,this);
		// The lottery shortcut is shown unless the caller passed HIDDEN_RIGHT_BTN_KEY as true.
		if(getIntent().getExtras() == null || !getIntent().getExtras().getBoolean(HIDDEN_RIGHT_BTN_KEY, false)){
			setOperateTxt(getString(R.string.score_exchange_to_lottery), this);
		}
		currentText = (TextView) findViewById(R.id.score_exchange_current);
		lotteryText = (TextView) findViewById(R.id.score_exchange_lottery);
		exchangeButton = (CircularButton) findViewById(R.id.exchange);
		((TextView) findViewById(R.id.score_exchange_to_get_score_prompt)).setText(getString(R.string.score_exchange_to_get_score_prompt_int, threshold));
		exchangeButton.setOnClickListener(this);
	}
	
	/**
	 * The rule text shows points still missing for the next exchange: 250 points with a base of
	 * 100 gives 250 % 100 = 50, so 50 are missing; zero points, an exact multiple or a base of 0
	 * shows the general text, and the threshold check keeps the modulo from dividing by zero.
	 */
	private void updateViews(){
		//当前积分
		currentText.setText(String.valueOf(Math.min(MAX_DISPLAY_SCORE, currentScore)));
		//抽奖次数
		lotteryText.setText(String.valueOf(lotteryCount));
		//提示文字
		((TextView) findViewById(R.id.score_exchange_to_get_score_prompt)).setText(getString(R.string.score_exchange_to_get_score_prompt_int, threshold));
		//兑换规则
		if(currentScore > 0 && threshold > 0 && currentScore % threshold != 0){
			((TextView) findViewById(R.id.score_exchange_to_get_score)).setText(getString(R.string.score_exchange_to_get_score_int, threshold - (currentScore % threshold)));
		}else{
			((TextView) findViewById(R.id.score_exchange_to_get_score)).setText(getString(R.string.score_exchange_to_get_score));
		}
	}
	
	private void loadExchangeInfo(){
		final ScoreInfoRequest request = new ScoreInfoRequest();
		request.request(this, null, new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				if(request != null){
					getHandler().sendMessage(getHandler().obtainMessage(MSG_EXCHANGE_INFO_LOADED,request));
				}
			}
		});
	}
	
	private void doExchange(){
		// Below the base a dialog shows the shortfall, e.g. 60 of 100 gives 40, and confirming it
		// closes the screen.
		if(currentScore < threshold){
			DialogUtils.showDefaultPrompt(this, getString(R.string.error_go_to_get_score_int, (threshold - currentScore)), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}else{
			// The button stays disabled until MSG_EXCHANGE_ENABLE arrives, sent by the last counter
			// animation or directly when no animation runs.
			exchangeButton.setEnabled(false);
			// Set before the request answers, so the returning screen gets OK once an exchange was
			// attempted, whatever its outcome.
			setResult(Activity.RESULT_OK);
			final ScoreRequest request = new ScoreRequest();
			request.load(this, null, new BaseOperate.OperateCallback() {
				@Override
				public void onFinished() {
					if(request != null){
						getHandler().sendMessage(getHandler().obtainMessage(MSG_EXCHANGE_DONE,request));
					}
				}
			});
		}
	}
	
	/**
	 * Aims for roughly two seconds: 250 to 50 differs by 200, giving step 2 and 20 ms, so 100
	 * updates; a difference of 30 gives step 1 and 2000 / 30 = 66 ms, so 30 updates. Equal values
	 * return at once without registering a task, so they never send the enable message.
	 */
	private void animateText(final int from,final int to,final int messageWhat){
		if(from == to){
			return;
		}
		int tmpStep = Math.abs(from - to) / 100;
		if(tmpStep <= 1){
			tmpStep = 1;
		}
		int tmpDelay;
		if(tmpStep > 1){
			tmpDelay = 20;
		}else{
			tmpDelay = 2000 / Math.abs(from - to);
		}
		
		final int step = tmpStep;
		final int delay = tmpDelay;
		new Thread(new Runnable() {
			/**
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				// Registration and removal happen under the activity's monitor, since several
				// animation threads share animTasks.
				synchronized(ScoreExchangeActivity.this){
					if(animTasks == null){
						animTasks = new ArrayList<Runnable>();
					}
					animTasks.add(this);
				}
				if(from < to){
					int value = from;
					while(value < to){
						value += step;
						// Clamping makes the last posted value exactly equal to the target even
						// when the step overshoots it.
						if(value > to){
							value = to;
						}
						getHandler().sendMessage(getHandler().obtainMessage(messageWhat, value));
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					synchronized(ScoreExchangeActivity.this){
						animTasks.remove(this);
						// Only the thread that leaves the set empty posts the enable message.
						if(animTasks.size() == 0){
							getHandler().sendEmptyMessage(MSG_EXCHANGE_ENABLE);
						}
					}
				}else{
					int value = from;
					while(value > to){
						value -= step;
						// Same clamp for counting down, so the final value posted is exactly the
						// target.
						if(value < to){
							value = to;
						}
						getHandler().sendMessage(getHandler().obtainMessage(messageWhat, value));
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					synchronized(ScoreExchangeActivity.this){
						animTasks.remove(this);
						if(animTasks.size() == 0){
							getHandler().sendEmptyMessage(MSG_EXCHANGE_ENABLE);
						}
					}
				}
			}
		}).start();
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch(msg.what){
			case MSG_EXCHANGE_INFO_LOADED:{
				ScoreInfoRequest request = (ScoreInfoRequest) msg.obj;
				if(request.verifyLoginAndToast(getApplicationContext())){
					currentScore = request.getCurrentScore();
					lotteryCount = request.getLotteryTimes();
					threshold = request.getExchangeBase();
					updateViews();
				}
				break;
			}
			case MSG_EXCHANGE_DONE:{
				ScoreRequest request = (ScoreRequest) msg.obj;
				if(request.verifyLoginAndToast(getApplicationContext())){
					// Worked out before the fields are overwritten; when neither value changed, no
					// thread registers, so the enable message has to be sent here instead.
					boolean animated = currentScore != request.getCurrentScore() || lotteryCount != request.getLotteryTimes();
					animateText(currentScore, request.getCurrentScore(), MSG_CURRENT_ANIM);
					animateText(lotteryCount, request.getLotteryTimes(), MSG_LOTTERY_ANIM);
					// Fields take the final values at once, so the updateViews run by
					// MSG_EXCHANGE_ENABLE shows the end result after the animation.
					currentScore = request.getCurrentScore();
					lotteryCount = request.getLotteryTimes();
					threshold = request.getExchangeBase();
					if(!animated){
						getHandler().sendEmptyMessage(MSG_EXCHANGE_ENABLE);
					}
				}else{
					getHandler().sendEmptyMessage(MSG_EXCHANGE_ENABLE);
				}
				break;
			}
			case MSG_CURRENT_ANIM:{
				// Animated points are boxed Integers and capped like the other displays; the draw
				// count below is shown as is.
				currentText.setText(String.valueOf(Math.min(MAX_DISPLAY_SCORE, (Integer) msg.obj)));
				break;
			}
			case MSG_LOTTERY_ANIM:{
				lotteryText.setText(msg.obj.toString());
				break;
			}
			case MSG_EXCHANGE_ENABLE:{
				// Redraws every text from the fields, replacing the last animated value and
				// refreshing the prompt with the new base.
				updateViews();
				exchangeButton.setEnabled(true);
				break;
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != Activity.RESULT_OK){
			// Only an unfinished login closes the screen; a lottery screen returning without OK
			// leaves the figures as they are.
			if(requestCode == REQUEST_LOGIN){
				finish();
			}
			return;
		}
		switch(requestCode){
			case REQUEST_LOGIN:{
				loadExchangeInfo();
				break;
			}
			case REQUEST_LOTTERY:{
				loadExchangeInfo();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.include_title_btn_left:{
				finish();
				break;
			}
			case R.id.include_title_txt_right:{
				Bundle bundle = new Bundle();
				bundle.putBoolean(HIDDEN_RIGHT_BTN_KEY, true);
				startOtherActivity(LotteryActivity.class, bundle, REQUEST_LOTTERY);
				break;
			}
			case R.id.exchange:{
				doExchange();
				break;
			}
		}
	}

}
