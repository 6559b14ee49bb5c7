/*
 * Second weekly-pay step: loads the saved bank card number, holder name and card address, lets the
 * user edit them, and posts them with loan_id. The address view keeps its text for display and a
 * tag holding the province id and city id joined by a middle dot. ProvinceActivity updates both,
 * and the submit path splits the tag back into ids. A ButtonStateController watches the three text
 * views and handles the submit tap, and a successful post opens the success screen, whose OK
 * result closes this one.
 */
package com.iss.yimi.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.ProvinceActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.pelvano.android.core.ToastUtil;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoneyZhouxinApplyIIActivity extends BaseActivity implements View.OnClickListener {

    TextView cardNumberView, cardNameView, cardAddressView;
    View submitView;
    String loanId;
    ButtonStateController validator;
    /**
     * loginRequest and the three other codes are all matched in onActivityResult, and infoRequest
     * also tags the handler message for the info response.
     */
    private final int loginRequest = 20000;
    private final int infoRequest = 10000;
    private final int successRequest = 10001;
    private final int provinceRequest = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_money_zhouxin_apply2_activity);
        initView();
        cardNumberView = ((TextView) findViewById(R.id.card_number));
        cardNameView = ((TextView) findViewById(R.id.card_name));
        cardAddressView = ((TextView) findViewById(R.id.card_address));
        submitView = findViewById(R.id.wallet_submit);
        ArrayList<ValidateItem> valids = new ArrayList<ValidateItem>();
        // Each field gets a text validator, and the controller is both their text watcher and the
        // submit button's click listener.
        ValidateHelper.addTextItem(valids, cardNumberView);
        ValidateHelper.addTextItem(valids, cardNameView);
        ValidateHelper.addTextItem(valids, cardAddressView);
        validator = new ButtonStateController(submitView, this, valids);
        cardNumberView.addTextChangedListener(validator);
        cardNameView.addTextChangedListener(validator);
        cardAddressView.addTextChangedListener(validator);
        cardAddressView.setOnClickListener(this);
        submitView.setOnClickListener(validator);
        // Reports a field to the controller once at start, before the info request fills any text.
        if (validator != null)
            validator.performClick(cardNameView);
        requestInfo();
    }


    /**
     * A touch down that reaches the activity hides the soft keyboard of whichever view has focus,
     * and normal touch handling then continues.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case infoRequest:
                BaseOperate operate = (BaseOperate) msg.obj;
                if (operate.verifyLoginAndToast(this)) {
                    JSONObject json = operate.getJson();
                    try{
                    String cardNumber = json.optString("bc_number", "");
                    String cardName = json.optString("user_name", "");
                    // The tag keeps the ids for submitting while the text shows bc_address. With
                    // both ids empty the tag is just the dot, which splits into no parts, so no
                    // ids are sent unless a city is picked.
                    String cardAddr = json.optString("bc_province_id", "") + "·" + json.optString("bc_city_id", "");
                    String cardAddrName = json.optString("bc_address", "");
                    cardNumberView.setText(cardNumber);
                    cardNameView.setText(cardName);
                    cardAddressView.setTag(cardAddr);
                    cardAddressView.setText(cardAddrName);
                    }catch (Exception e) {

                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequest);
        }
    }

    private void initView() {
        setTitle("周薪");
        setBtnLeft(R.drawable.btn_back, this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            loanId = b.getString("loan_id");
        }
    }


    /**
     * Sends loan_id only when it is set; the result is parsed in handlerMessage.
     */
    private void requestInfo() {

        Bundle params = new Bundle();
        if (!StringUtils.isBlank(loanId))
            params.putString("loan_id", loanId);

        final BaseOperate operate = new BaseOperate();
        operate.fetchData(this, ApiUrls.getBankcardInfoUrl(), params, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                getHandler().sendMessage(getHandler().obtainMessage(infoRequest, operate));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.card_address:
                Bundle args = new Bundle();
                args.putString("title", getString(R.string.mine_info_current_address_set));
                // The current ids are passed to ProvinceActivity only when the tag splits into
                // exactly two parts.
                Object o = cardAddressView.getTag();
                if (o instanceof String) {
                    String tmp = (String) o;
                    String[] pcs = tmp.split("·");
                    if (pcs != null && pcs.length == 2) {
                        args.putString("current_province_id", pcs[0]);
                        args.putString("current_city_id", pcs[1]);
                    }
                }
                startOtherActivity(ProvinceActivity.class, args, provinceRequest);
                break;
            case R.id.wallet_submit:
                Map<String, String> temp = new HashMap<String, String>();
                // Concatenating with an empty string turns each CharSequence into a String.
                temp.put("user_name", "" + cardNameView.getText());
                temp.put("bc_number", "" + cardNumberView.getText());
                // Province and city ids are sent only when the tag splits into exactly two parts;
                // "12·" gives one part, so neither id is sent.
                String tmp = (String) cardAddressView.getTag();
                if (!StringUtils.isBlank(tmp)) {
                    String[] pcs = tmp.split("·");
                    if (pcs.length == 2) {
                        temp.put("bc_province_id", pcs[0]);
                        temp.put("bc_city_id", pcs[1]);
                    }
                }

                submit(temp);
                break;

        }
    }

    /**
     * Adds loan_id when present and posts the fields; success goes to commit(1), and both network
     * errors and failures go to commit(0).
     */
    private void submit(Map<String, String> temp) {
        if (!StringUtils.isBlank(loanId))
            temp.put("loan_id", loanId);
        AjaxParams params = new AjaxParams(temp);
        HttpApi.post(ApiUrls.getSubmitBankcardInfoUrl(), params, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCustomerSuccess(Object results) {
                commit(1);
            }

            @Override
            public void showNetworkError() {
                super.showNetworkError();
                commit(0);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                commit(0);
            }
        });
    }

    /**
     * Success opens the confirmation screen under successRequest; failure shows a toast and calls
     * setOperateTxtEnable(true).
     */
    public void commit(int isSuccess) {
        if (1 == isSuccess) {
            startOtherActivity(MoneyZhouxinApplySuccessActivity.class, null, successRequest);
        } else if (isSuccess == 0) {
            ToastUtil.toastMsg("申请失败!");
            setOperateTxtEnable(true);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK) {
                // The success screen's OK result closes this screen and passes OK on to the step
                // that started it.
                if (requestCode == successRequest) {
                    setResult(RESULT_OK);
                    finish();
                } else if (requestCode == provinceRequest && data != null) {
                    // The picker result carries a Serializable city and province, and both must be
                    // present before the tag and the joined address text are updated.
                    City city = (City) data.getSerializableExtra("city");
                    Province province = (Province) data.getSerializableExtra("province");
                    if (city != null && province != null) {
                        cardAddressView.setTag(province.getProvinceID() + "·" + city.getCityID());
                        cardAddressView.setText(FormatDataUtils.joinAddressParts(province.getProvince(), city.getCity()));
                    }
                } else if (requestCode == loginRequest) {
                    // After a successful login the card info is fetched again.
                    requestInfo();
                }
            }
        } else if (requestCode == loginRequest) {
            // Leaving login without success closes this screen.
            finish();
        }
    }
}
