/*
 * Shows a fixed teaser screen for one of three history kinds chosen by the "type" extra, then
 * offers a button that hands off to a separate finance app through AppLauncher. onCreate fills the
 * labels once; onResume sends a signed-out user to login, and onActivityResult closes the screen
 * if that login does not come back with RESULT_OK.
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
import com.iss.yimi.activity.work.util.AppLauncher;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

public class MoneyZhouxinToXstActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code tagging the login launch so onActivityResult can tell that result apart from
     * others.
     */
    private final int loginRequestCode = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_money_zhouxin_xst_activity);
        bindTypeContent();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this))
        {
            startOtherActivity(LoginActivity.class,
                    null, loginRequestCode);
        }
    }

    private void bindTypeContent()
    {
        Bundle bundle = getIntent().getExtras();
        // The extras bundle is read without a null check, so callers must pass one; "1", "2" and
        // "3" pick labels, and any other or missing type keeps all three strings empty.
        String type = bundle.getString("type");
        String title = "";
        String content = "";
        String remark = "";
        if ("1".equals(type))
        {
            title = "提前奖励历史";
            content = "想查看更多提前奖励历史？";
            remark = "入职支持提前奖励工作奖励不必等！";
        }
        else if ("2".equals(type))
        {
            title = "周薪明细";
            content = "想查看更多周薪历史？";
            remark = "入职支持周薪工作每周四可申请上周周薪";
        }
        else if ("3".equals(type))
        {
            title = "查工资";
            content = "想查看历史工资单？";
            remark = "";
        }

        TextView contentView = (TextView) findViewById(R.id.moreContent);
        contentView.setText(content);

        TextView remarkView = (TextView) findViewById(R.id.xst_tip);
        remarkView.setText(remark);
        // Type "3" and unknown types leave remark empty, so the tip row is removed from the layout
        // instead of showing blank space.
        if (StringUtils.isEmptyString(remark))
            findViewById(R.id.xst_tip).setVisibility(View.GONE);
        else
            findViewById(R.id.xst_tip).setVisibility(View.VISIBLE);

        setTitle(title);
        setBtnLeft(R.drawable.btn_back, this);
        findViewById(R.id.down).setOnClickListener(this);
    }

    @Override
    public void handlerMessage(Message msg)
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.down:
                // Passes null as the extra argument to the finance-app launcher.
                AppLauncher.launchFinanceApp(this, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (Activity.RESULT_OK == resultCode)
        {

        }
        else
        {
            // A cancelled or failed login closes this screen, since it needs a signed-in user.
            if (loginRequestCode == requestCode)
                finish();
        }
    }
}
