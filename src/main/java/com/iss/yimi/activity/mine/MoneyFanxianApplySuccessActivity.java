/*
 * Shows a confirmation screen that returns RESULT_OK to whoever started it, whether it is left
 * through the title back button or the hardware back key. It checks for login in onResume, as the
 * other screens do, and finishes if that login is cancelled.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.util.UserManager;

public class MoneyFanxianApplySuccessActivity extends BaseActivity implements
        OnClickListener {

    private final int loginRequestCode = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_zhouxin_apply_success_activity);
        initViews();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequestCode);
        }
    }

    private void initViews() {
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

            default:
                break;
        }
    }

    /**
     * Consumes the back key so that RESULT_OK is set before finishing. Any other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled login is acted on; all other results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            switch (requestCode) {
                case loginRequestCode:
                    finish();
                    break;
                default:
                    break;
            }
            return;
        }

    }


}
