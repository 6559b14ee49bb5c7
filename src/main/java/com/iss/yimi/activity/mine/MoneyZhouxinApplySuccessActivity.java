/*
 * Shows the confirmation after a weekly-pay application. Leaving by the title back button or the
 * back key sets RESULT_OK before finishing, and the earlier steps finish when they receive it, so
 * the whole flow closes together. Like the other steps, it reopens login on resume when no login
 * info is present.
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

public class MoneyZhouxinApplySuccessActivity extends BaseActivity implements  View.OnClickListener {

    private final int loginRequest = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_zhouxin_apply_success_activity);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!UserManager.getInstance().hasLoginInfo(this)){
            startOtherActivity(LoginActivity.class, null, loginRequest);
        }
    }

    private void initView() {
        setTitle(getString(R.string.mine_fanxian_success));
        setBtnLeft(R.drawable.btn_back, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                setResult(RESULT_OK);
                finish();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            // The back key is consumed here so the result is RESULT_OK rather than the default
            // cancel.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                processed = true;
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
                break;
        }
        return processed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK results are ignored; only a login that ends without success closes the screen.
        if(resultCode == RESULT_OK){

        }  else if (requestCode == loginRequest) {
            finish();
        }
    }
}
