/*
 * Shows the amount, name and time of a wallet entry given as the beanInfo JSON string, with the
 * same login guard as the other detail screens. onCreate parses the string and hands it to
 * showDetail. Absent extras, an empty string or bad JSON leave the layout unfilled.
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

public class WalletDetailItemActivity extends BaseActivity implements View.OnClickListener {
    private final int loginRequestCode = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_wallet_detail_item_activity);
        setTitle("到账明细");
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

    /**
     * The amount has every sign removed and 元 appended, so "+30.00" shows as "30.00元". Missing
     * fields show "0.00" or an empty string.
     */
    private void showDetail(JSONObject detailBean) {
        ((TextView) findViewById(R.id.mine_amount)).setText(detailBean.optString("amount", "0.00")
                .replaceAll("[+-]*", "")
                + "元");
        ((TextView) findViewById(R.id.mine_name)).setText(detailBean.optString("name", ""));
        ((TextView) findViewById(R.id.mine_time)).setText(detailBean.optString("create_time", ""));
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
        // A non-OK return from login closes the screen, so it is not left open without login info.
        if (resultCode == RESULT_OK)
            return;
        if (requestCode == loginRequestCode) {
            finish();
        }
    }
}
