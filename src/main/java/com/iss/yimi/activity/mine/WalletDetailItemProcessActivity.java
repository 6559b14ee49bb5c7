/*
 * Shows the progress of one withdrawal. onCreate binds the views, then requestDetail takes
 * detail_id from the beanInfo JSON extra and asks the cash detail endpoint for it. The callback
 * posts the operation to handlerMessage, which passes the response to showProcess to fill the
 * fields and pick the status image. onResume sends a logged-out user to login under this screen's
 * own request code. An OK login result fetches the detail again, and any other login result closes
 * the screen.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletDetailItemProcessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This screen uses 2000 for login rather than the 20000 used by the other wallet screens.
     * onActivityResult only compares against this value.
     */
    private final int loginRequestCode = 2000;
    private final int detailMessageWhat = 2010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_wallet_detail_item_process);
        initView();
        requestDetail();
    }

    private void initView() {
        setBtnLeft(R.drawable.btn_back, this);
        setTitle("提现进度");
        // The views are looked up once here and kept in the fields below for showProcess.
        flowImage = (ImageView) findViewById(R.id.flow_image);
        flowAmount = (TextView) findViewById(R.id.flow_amount);
        walletMoney = (TextView) findViewById(R.id.wallet_money);
        walletFee = (TextView) findViewById(R.id.wallet_fee);
        flowName = (TextView) findViewById(R.id.flow_name);
        flowNumber = (TextView) findViewById(R.id.flow_number);
        flowApplyDate = (TextView) findViewById(R.id.flow_applyDate);
        flowReasonContainer = (ViewGroup) findViewById(R.id.flow_reason_container);
        flowReason = (TextView) findViewById(R.id.flow_reason);
    }

    ImageView flowImage;
    TextView flowAmount;
    TextView walletMoney;
    TextView walletFee;
    TextView flowName;
    TextView flowNumber;
    TextView flowApplyDate;
    TextView flowReason;
    ViewGroup flowReasonContainer;

    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequestCode);
        }
    }

    /**
     * Only the first detail_list entry is shown. An absent or empty list, or a first entry that is
     * not an object, leaves every view unchanged.
     */
    private void showProcess(JSONObject proObj) {
        JSONArray arr = proObj.optJSONArray("detail_list");
        if (arr == null || arr.length() == 0) {
            return;
        }
        JSONObject obj = arr.optJSONObject(0);
        if (obj == null) {
            return;
        }
        flowAmount.setText(obj.optString("amount"));
        walletFee.setText(obj.optString("fee") + "元");
        // optDouble returns NaN for a missing or non-numeric fee, and NaN never equals 0, so the
        // fee row stays visible in that case. A fee of "0" or "0.00" hides it.
        if (obj.optDouble("fee") == 0) {
            findViewById(R.id.wallet_fee_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.wallet_fee_container).setVisibility(View.VISIBLE);
        }
        walletMoney.setText(obj.optString("amount_to_account") + "元");
        flowName.setText(obj.optString("bankcard_name"));
        flowNumber.setText(obj.optString("bankcard_number"));
        flowApplyDate.setText(obj.optString("create_time"));
        flowReason.setText(obj.optString("reason"));
        // optInt defaults to 0, so a missing pay_status hides the reason row and leaves the image
        // untouched.
        int status = obj.optInt("pay_status");
        if (status == 3) {
            flowReasonContainer.setVisibility(View.VISIBLE);
        } else {
            flowReasonContainer.setVisibility(View.GONE);
        }
        // Statuses 1 to 3 each pick their own drawable. Any other value keeps whatever image and
        // visibility the layout or an earlier call left.
        switch (status) {
            case 1:
                flowImage.setImageResource(R.drawable.process_1);
                flowImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                flowImage.setImageResource(R.drawable.process_2);
                flowImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                flowImage.setImageResource(R.drawable.process_3);
                flowImage.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Runs once from onCreate and again after a successful login. Nothing is requested when the
     * extras, the beanInfo string or its JSON is missing or invalid. A missing detail_id is sent
     * as an empty string.
     */
    private void requestDetail() {
        Intent intent = getIntent();
        Bundle extraData = intent.getExtras();
        if (extraData != null) {
            String data = extraData.getString("beanInfo");
            try {
                if (!StringUtils.isEmptyString(data)) {
                    JSONObject obj = new JSONObject(data);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", obj.optString("detail_id"));
                    final BaseOperate operate = new BaseOperate();
                    operate.fetchData(this, ApiUrls.getWalletCashDetailUrl(), bundle,
                            new BaseOperate.OperateCallback() {

                                @Override
                                public void onFinished() {
                                    getHandler().sendMessage(
                                            getHandler().obtainMessage(detailMessageWhat, operate));
                                }
                            });
                }
            } catch (JSONException e) {
            }
            // "id":"提现列表中detail_id",
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case detailMessageWhat:
                BaseOperate op = (BaseOperate) msg.obj;
                // Failed results do nothing here. Exceptions while filling the views are only
                // printed, so the screen keeps whatever was set before the failure.
                if (op.checkResult(this)) {
                    try {
                        JSONObject proObj = op.getResultJson();
                        showProcess(proObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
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
        if (resultCode == RESULT_OK) {
            if (requestCode == loginRequestCode) {
                requestDetail();
            }
            return;
        }
        if (requestCode == loginRequestCode) {
            finish();
        }
    }
}
