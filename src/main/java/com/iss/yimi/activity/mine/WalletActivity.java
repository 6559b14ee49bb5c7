/*
 * Shows the user's wallet balance and cash-back tip fetched from the wallet API, and routes to the
 * detail, withdrawal, cash-back, promotion and referral screens. On resume a user without login
 * info is sent to LoginActivity; a cancelled login closes this screen, while a successful login or
 * a finished withdrawal reloads the wallet. Withdrawal first needs a stored mobile number of the
 * expected form; otherwise a dialog offers to verify one, and a successful verification goes
 * straight on to WalletApplyActivity. Network results come back through the handler as
 * updateWallet messages that carry the BaseOperate.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.work.HotWordsPrizeActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.UserManager;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes for started screens, matched in onActivityResult; updateWallet is instead a
	 * handler message code.
	 */
	private final int requestLogin = 20000;
	private final int updateWallet = 10000;
	private final int requestWalletApply = 10001;
	private final int requestVerifyMobile = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_wallet_activity);
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so coming back without login info reopens the login screen.
		if(!UserManager.getInstance().hasLoginInfo(this)){
			startOtherActivity(LoginActivity.class, null, requestLogin);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		this.setTitle(getString(R.string.mine_wallet));
		this.setBtnLeft(R.drawable.btn_back, this);
		this.setOperateTxt("明细", this);
		// Fetched once at creation; later reloads come only from onActivityResult.
		loadWalletInfo();
		
        findViewById(R.id.mine_fanxian).setOnClickListener(this);
        findViewById(R.id.mine_promotion).setOnClickListener(this);
        findViewById(R.id.mine_prize).setOnClickListener(this);
        findViewById(R.id.item_view_wallet_progress).setOnClickListener(this);
	}
	
	private void loadWalletInfo(){
		BaseOperate operate = new BaseOperate();
		Bundle bundle = new Bundle();
		String url = ApiUrls.getMyWalletUrl();
		operate.fetchData(this, url, bundle, new BaseOperate.OperateCallback(){
			@Override
			public void onFinished(){
				// The operate object travels as msg.obj so handlerMessage can read the response
				// through the handler.
				getHandler().sendMessage(getHandler().obtainMessage(updateWallet, operate));
			}
		});
	}
	
	@Override
	public void handlerMessage(Message msg){
		switch(msg.what){
		case updateWallet:
			BaseOperate operate = (BaseOperate)msg.obj;
			// Only a response that passes verifyLoginAndToast is shown; any exception while
			// showing it leaves the views as they were.
			if(operate.verifyLoginAndToast(this)){
				JSONObject jobj = operate.getJson();
				try {
					showWalletInfo(jobj);
				} catch (Exception e)
                {
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void showWalletInfo(JSONObject jobj){
        // Balance is kept as text, with "0.00" when the field is absent.
        String balance = jobj.optString("amount", "0.00");
        TextView amount = (TextView)findViewById(R.id.wallet_number);
        TextView apply = (TextView)findViewById(R.id.wallet_apply);
        // Compared as text, so only exactly "0" or "0.00" disables withdrawal, and then the apply
        // view gets no click listener; any other value, e.g. "12.50", attaches this activity as
        // its listener.
        if(balance.equals("0") || balance.equals("0.00")){  //余额为零
        	apply.setTextColor(Color.parseColor("#f5f5f5"));
        	apply.setBackgroundResource(R.drawable.btn_bg_no_line_gray);
        	apply.setClickable(false);
        } else {
        	apply.setOnClickListener(this);   //余额不为零可申请提现
        }
        amount.setText(balance);
        
        String cashbackTip = jobj.optString("cashback_tip", "");
        TextView textView = (TextView) findViewById(R.id.mine_fanxian_new);
        textView.setText(cashbackTip);
        
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_txt_right:  //明细
			startOtherActivity(WalletDetailActivity.class, new Bundle(), false);
			break;
		case R.id.wallet_apply:  //提现
			User user = UserManager.getInstance().loadUser(this);
			UserManager.getInstance().isProfileIncomplete(this, false);
			// The mobile must be 11 digits starting with 1 whose second digit is 3 to 9; a missing
			// user or mobile is handled the same as a mismatch.
			if(user == null || user.getMobile() == null || !user.getMobile().matches("^[1][3456789]{1}[0-9]{9}$")){
				DialogUtils.showUpdatePrompt(this, null, "需要先绑定手机号码才能继续提现。", "取消", "去绑定", null, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
			            // Started for a result so onActivityResult can continue to the withdrawal
			            // form once the number is verified.
			            startOtherActivity(FirstVerifyMobileActivity.class, null, requestVerifyMobile);
			            
					}
				});
			}else{
	            Bundle bundle = new Bundle();
	            // Started for a result so a completed withdrawal triggers a wallet reload.
	            startOtherActivity(WalletApplyActivity.class, bundle, requestWalletApply);
			}
		    break;
		case R.id.item_view_wallet_progress:
			startOtherActivity(WalletDetailListActivity.class, new Bundle(), false);
			break;
	    case R.id.mine_fanxian:   //返现
            Bundle bundle1 = new Bundle();
            startOtherActivity(FanxianActivity.class, bundle1, false);
		    break;
	    case R.id.mine_promotion:   //推广
        	Bundle bundle2 = new Bundle();	
		    startOtherActivity(PromotionActivity.class, bundle2, false);
		    break;
	    case R.id.mine_prize:   //有奖推荐
        	Bundle bundle3 = new Bundle();
			bundle3.putString("title", "有奖推荐");
		    startOtherActivity(HotWordsPrizeActivity.class, bundle3, false);
		    break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// When the result is not OK only a cancelled login is acted on; other cancelled screens
		// leave this one open.
		if (resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case requestLogin:
				loadWalletInfo();
				break;
			case requestWalletApply:
				loadWalletInfo();
				break;
			// A successful mobile verification opens the withdrawal form directly, without the
			// user tapping apply again.
			case requestVerifyMobile:
	            Bundle bundle = new Bundle();
	            startOtherActivity(WalletApplyActivity.class, bundle, requestWalletApply);
				break;
			default:
				break;
			}
		} else {
			switch(requestCode){
			case requestLogin:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
