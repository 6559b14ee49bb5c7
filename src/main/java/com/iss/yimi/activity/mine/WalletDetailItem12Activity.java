/*
 * Shows one wallet entry that arrives as the beanInfo JSON string. onCreate parses the string, and
 * showDetail fills the amount, type and time fields. A missing, empty or unparsable string leaves
 * the layout's defaults in place. onResume redirects to login when no login info exists, and a
 * login that does not return OK closes the screen.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletDetailItem12Activity extends BaseActivity implements View.OnClickListener {
    private final int loginRequestCode = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_wallet_detail_item12_activity);
        setTitle("钱包明细");
        setBtnLeft(R.drawable.btn_back, this);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            String beanInfo = data.getString("beanInfo");
            try {
                if (!StringUtils.isEmptyString(beanInfo)) {
                    showDetail(new JSONObject(beanInfo));
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequestCode);
        }
    }

    private void showDetail(JSONObject detailBean) {
        String amount = detailBean.optString("amount", "0.00");
        // Strips every plus and minus sign, so "-12.50" becomes "12.50". A missing amount shows as
        // "0.00". The type text below removes every occurrence of the literal word from the name.
        amount = amount.replaceAll("[+-]*", "");
        ((TextView) findViewById(R.id.wallet_number)).setText(amount);
        ((TextView) findViewById(R.id.mine_yujie_type)).setText(detailBean.optString("name", "")
                .replace("还款", ""));
        ((TextView) findViewById(R.id.mine_yujie_amount)).setText(amount + "元");
        ((TextView) findViewById(R.id.wallet_number)).setText(amount);
        ((TextView) findViewById(R.id.mine_yujie_time)).setText(detailBean.optString(
                "create_time", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-OK result from login closes the screen; this screen starts no other request.
        if (resultCode == RESULT_OK)
            return;
        if (requestCode == loginRequestCode) {
            finish();
        }
    }
}
