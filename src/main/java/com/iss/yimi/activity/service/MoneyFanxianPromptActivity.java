/*
 * Shows an instruction text from ConfigCache key "10" and, on confirm, fetches the advance
 * cashback list URL, using the result to pick the next screen. Error code 2082 opens
 * MoneyNoFanxianPromptActivity. Any other result that passes verifyLoginAndToast opens
 * MoneyFanxianListActivity. Both screens are started with REQUEST_FANXIAN_LIST, so their return
 * finishes this screen. Each open also stores false for the first-use flag in PrefsStore.
 */
package com.iss.yimi.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.mine.MoneyFanxianListActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.ConfigCache;
import com.iss.yimi.util.StringUtils;
import com.pelvano.android.core.b.PrefsStore;

public class MoneyFanxianPromptActivity extends BaseActivity implements View.OnClickListener {

    private final int REQUEST_PROMPT = 20200;
    private final int REQUEST_FANXIAN_LIST = 20201;
    private final int MSG_SUBMIT_RESULT = 20202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_zhouxin_prompt_activity);

        PrefsStore.getInstance(getApplicationContext()).putBoolean("frist_use_fanxian", false);
        initViews();
    }

    private void initViews() {
        setTitle("提前奖励");
        setBtnLeft(R.drawable.btn_back, this);

        View confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        String content = ConfigCache.getInstruction2("10");
        if (!StringUtils.isEmptyString(content)) {
            ((TextView) findViewById(R.id.content)).setText(content);
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch(msg.what) {
            case MSG_SUBMIT_RESULT: {
                BaseOperate r = (BaseOperate) msg.obj;
                // Code 2082 is checked first, so that result never goes through
                // verifyLoginAndToast.
                if(r.getErrorCode() == 2082 || r.verifyLoginAndToast(this)) {
                    if(r.getErrorCode() == 2082) {
                        startOtherActivity(MoneyNoFanxianPromptActivity.class, null, REQUEST_FANXIAN_LIST);
                    } else {
                        startOtherActivity(MoneyFanxianListActivity.class, null, REQUEST_FANXIAN_LIST);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.confirm:
                String url = ApiUrls.getAdvanceCashbackListUrl();
                Bundle b = new Bundle();
                // No parameters are put into the Bundle for this request.
                final BaseOperate r = new BaseOperate();
                r.fetchData(this, url, b, new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        getHandler().sendMessage(getHandler().obtainMessage(MSG_SUBMIT_RESULT, r));
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel from REQUEST_PROMPT or REQUEST_FANXIAN_LIST finishes without setting a result.
        // An OK from REQUEST_FANXIAN_LIST sets RESULT_OK and finishes. Other codes are ignored.
        if(resultCode != RESULT_OK) {
            if(requestCode == REQUEST_PROMPT) {
                finish();
                return;
            }

            if(requestCode == REQUEST_FANXIAN_LIST) {
                finish();
                return;
            }
        }

        if(resultCode == RESULT_OK) {
            if(requestCode == REQUEST_FANXIAN_LIST) {
                setResult(RESULT_OK);
                finish();
            }
        }
        else if(requestCode == REQUEST_FANXIAN_LIST) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
