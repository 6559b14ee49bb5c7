/*
 * Confirms a submitted withdrawal and hands RESULT_OK back to its caller when left by the title
 * back button or the Back key, which lets WalletApplyActivity finish in turn. Like the other
 * wallet screens it sends users without login info to LoginActivity on resume and closes if that
 * login is not completed.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.util.UserManager;

/**
 * 提现申请成功页面
 */
public class WalletApplySuccessActivity extends BaseActivity implements View.OnClickListener{
	private final int requestLogin = 20000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_wallet_apply_success_activity);
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!UserManager.getInstance().hasLoginInfo(this)){
			startOtherActivity(LoginActivity.class, null, requestLogin);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		this.setTitle(getString(R.string.mine_fanxian_success));
		this.setBtnLeft(R.drawable.btn_back, this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.include_title_btn_left:
			this.setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here so the result is set before finishing; other keys get the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A successful login needs no action; only a cancelled one finishes this screen.
		if(resultCode != RESULT_OK){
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
