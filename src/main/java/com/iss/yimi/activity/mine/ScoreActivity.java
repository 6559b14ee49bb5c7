/*
 * Shows the user's points summary in a list header and the point tasks as list rows. A single
 * ScoreOperate request supplies both; its callback posts the operate to the handler, which
 * replaces the task rows and rewrites the header texts. Header buttons open the exchange and
 * lottery screens, and an OK result from either, or from login, triggers a fresh load. Every
 * number in the header is capped at MAX_DISPLAY_SCORE before display.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.ScoreTaskAdapter;
import com.iss.yimi.activity.mine.operate.ScoreOperate;
import com.iss.yimi.activity.service.LotteryDetailActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScoreActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Display cap only; for example a total of 123456 is shown as 99999.
	 */
	private final int MAX_DISPLAY_SCORE = 99999;
	private final int MSG_SCORE_LOADED = 10000;
	private final int REQUEST_EXCHANGE = 20000;
	public final int REQUEST_LOGIN = 20001;
	public final int REQUEST_LOTTERY = 20002;
	private XListView listView = null;
	private View headerView = null;
	private ScoreTaskAdapter adapter = null;
	private ArrayList<JSONObject> scoreList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_score_activity);
		initView();
		if(UserManager.getInstance().hasLoginInfo(this)){
			loadScore();			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!UserManager.getInstance().hasLoginInfo(this)){
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		}
	}

	private void initView() {
		setTitle(getString(R.string.mine_score));
		setBtnLeft(R.drawable.btn_back,this);
		setOperateTxt(getString(R.string.mine_score_describe), this);
		scoreList = new ArrayList<JSONObject>();
		adapter = new ScoreTaskAdapter(this,scoreList);
		listView = (XListView) findViewById(R.id.list);
		// The header goes in before setAdapter and is passed as not selectable, so taps on it are
		// not list item clicks.
		listView.addHeaderView(createHeaderView(),null,false);
		// Pull refresh and load more are both off, so the list changes only through loadScore.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Keeps the inflated header in headerView, which updateScoreHeader writes into after each
	 * load.
	 */
	private View createHeaderView(){
		headerView = LayoutInflater.from(this).inflate(R.layout.mine_score_header, null);
		headerView.findViewById(R.id.mine_score_exchange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOtherActivity(ScoreExchangeActivity.class, null, REQUEST_EXCHANGE);
			}
		});
		headerView.findViewById(R.id.mine_to_lottoy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startOtherActivity(LotteryDetailActivity.class, null, REQUEST_LOTTERY);
			}
		});
		return headerView;
	}
	
	/**
	 * Current points are earned minus consumed, e.g. 500 earned and 120 consumed shows 380; each
	 * figure is capped on its own, so once a total passes 99999 the shown current value need not
	 * equal shown earned minus shown consumed.
	 */
	private void updateScoreHeader(ScoreOperate operate){
		if(headerView == null){
			headerView = LayoutInflater.from(this).inflate(R.layout.mine_score_header, null);
		}
		//当前积分
		((TextView)headerView.findViewById(R.id.mine_score_all)).setText("" + Math.min(MAX_DISPLAY_SCORE, operate.getTotalScore() - operate.getTotalConsume()));
		//今日获取积分
		((TextView)headerView.findViewById(R.id.mine_score_get_today)).setText(getString(R.string.mine_score_fen_placeholder_int, Math.min(MAX_DISPLAY_SCORE, operate.getTotalToday())));
		//日常任务奖励积分
		((TextView)headerView.findViewById(R.id.mine_score_get_task_today)).setText(getString(R.string.mine_score_fen_placeholder_int, Math.min(MAX_DISPLAY_SCORE, operate.getTodayTask())));
		//累计获取积分
		((TextView)headerView.findViewById(R.id.mine_score_get_all)).setText(getString(R.string.mine_score_fen_placeholder_int, Math.min(MAX_DISPLAY_SCORE, operate.getTotalScore())));
		//累计消费积分
		((TextView)headerView.findViewById(R.id.mine_score_consume_all)).setText(getString(R.string.mine_score_fen_placeholder_int, Math.min(MAX_DISPLAY_SCORE, operate.getTotalConsume())));
	}
	
	private void loadScore(){
		// The bundle is empty; this screen sends no parameters with the request.
		final ScoreOperate operate = new ScoreOperate();
		Bundle bundle = new Bundle();
		operate.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				if(operate != null){
					// Posted to the handler so list and header are updated in handlerMessage
					// rather than in the request callback.
					getHandler().sendMessage(getHandler().obtainMessage(MSG_SCORE_LOADED,operate));
				}
			}
		});
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch(msg.what){
			case MSG_SCORE_LOADED:{
				ScoreOperate operate = (ScoreOperate) msg.obj;
				if(operate.verifyLoginAndToast(this)){
					// Clearing first makes each reload replace the rows instead of adding
					// duplicates.
					scoreList.clear();
					scoreList.addAll(operate.getList());
					adapter.notifyDataSetChanged();
					updateScoreHeader(operate);
				}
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
			bundle.putString("title", getString(R.string.mine_score_describe));
			// Opens the points rules page in a web view with the screen's description as title.
			bundle.putString("url", ApiUrls.getInstructionUrl(1));
			startOtherActivity(WebViewActivity.class, bundle, false);
		}
		
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result closes the screen only when it came from login; other cancelled screens
		// are ignored.
		if(resultCode != Activity.RESULT_OK){
			if(requestCode == REQUEST_LOGIN){
				finish();
			}
			return;
		}
		switch(requestCode){
		case REQUEST_EXCHANGE:
			loadScore();
			break;
		case REQUEST_LOGIN:
			loadScore();
			break;
		case REQUEST_LOTTERY:
			loadScore();
			break;
		}
	}

}
