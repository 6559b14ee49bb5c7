/*
 * Collects bank card details (number, holder name, province and city) for a request tied to an
 * optional loan id, and posts them to the server. onCreate reads the extras, wires the form, and
 * fetches any saved card info. BaseOperate finishes the fetch, and the handler message fills the
 * fields. The address is chosen in ProvinceActivity and kept in the address view's tag as
 * "provinceId·cityId". Submission calls commit, which opens a success screen. A RESULT_OK from
 * that screen is passed on to this activity's caller. onResume sends logged-out users to
 * LoginActivity, and cancelling that login closes this screen.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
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
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;
import com.pelvano.android.core.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MoneyFanxianApplyIIIActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the returning activity apart.
     * loadMessageCode is instead the handler message "what" for a finished card-info fetch.
     */
    private final int loginRequestCode = 20000;
    private final int loadMessageCode = 10000;
    private final int successRequestCode = 10001;
    private final int provinceRequestCode = 10002;

    /**
     * Given the submit button, this activity and the three validated fields. It receives every
     * text change in those fields and every click on the submit button.
     */
    ButtonStateController formWatcher;

    TextView cardNumberView;

    TextView cardNameView;

    TextView cardAddressView;

    View submitButton;

    /**
     * Read from the "loan_id" extra. It is sent with both the fetch and the submit only when it is
     * not blank.
     */
    String loanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_money_zhouxin_apply2_activity);
        // Must run before loadCardInfo, which reads loanId.
        initTitleAndExtras();

        cardNumberView = ((TextView) findViewById(R.id.card_number));
        cardNameView = ((TextView) findViewById(R.id.card_name));
        cardAddressView = ((TextView) findViewById(R.id.card_address));
        submitButton = findViewById(R.id.wallet_submit);

        // Each of the three fields is registered as a text item, so the controller can judge the
        // form from all of them.
        ArrayList<ValidateItem> validateItems = new ArrayList<ValidateItem>();
        ValidateHelper.addTextItem(validateItems, cardNumberView);
        ValidateHelper.addTextItem(validateItems, cardNameView);
        ValidateHelper.addTextItem(validateItems, cardAddressView);

        formWatcher = new ButtonStateController(submitButton, this, validateItems);
        cardNumberView.addTextChangedListener(formWatcher);
        cardNameView.addTextChangedListener(formWatcher);
        cardAddressView.addTextChangedListener(formWatcher);
        // The address field opens the province/city picker through onClick instead of taking typed
        // text.
        cardAddressView.setOnClickListener(this);
        submitButton.setOnClickListener(formWatcher);

        if (formWatcher != null) {
            formWatcher.performClick(cardNameView);
        }
        loadCardInfo();
    }

    /**
     * A touch-down that reaches the activity hides the soft keyboard for the focused view,
     * provided that view has a window token.
     */
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null
                    && this.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    @SuppressWarnings("deprecation")
    protected void handlerMessage(final android.os.Message msg) {
        switch (msg.what) {
            case loadMessageCode:
                final BaseOperate operate = (BaseOperate) msg.obj;
                // Fields are filled only when verifyLoginAndToast returns true. optString falls
                // back to "", so a missing key leaves that field empty.
                if (operate.verifyLoginAndToast(this)) {
                    final JSONObject json = operate.getJson();
                    try {
                        cardNumberView.setText(json.optString("bc_number",""));
                        cardNameView.setText(json.optString("user_name",""));
                        // Stores the ids, not the display text. For example, province "11" and
                        // city "1101" give the tag "11·1101", which onClick later splits again.
                        cardAddressView.setTag(json.optString("bc_province_id","") + "·" +json.optString("bc_city_id",""));
                        cardAddressView.setText(json.optString("bc_address",""));
                    } catch (Exception ignore) {
                    }
                }

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequestCode);
        }
    }

    private void initTitleAndExtras() {
        setTitle("提前奖励");
        setBtnLeft(R.drawable.btn_back, this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loanId = extras.getString("loan_id");
        }
    }

    /**
     * The fetch result is not used here. onFinished posts the BaseOperate as the obj of a
     * loadMessageCode message, so the fields are updated in handlerMessage.
     */
    private void loadCardInfo() {
        Bundle params = new Bundle();

        if (!StringUtils.isBlank(loanId)) {
            params.putString("loan_id", loanId);
        }

        final BaseOperate operate = new BaseOperate();
        operate.fetchData(this, ApiUrls.getBankcardInfoUrl(), params,
                new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        getHandler().sendMessage(
                                getHandler().obtainMessage(loadMessageCode,
                                        operate));
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.card_address: // 开户地址
                Bundle args = new Bundle();
                args.putString("title",getString(R.string.mine_info_current_address_set));
                // Passes the current ids to the picker only when the tag splits into exactly two
                // parts. A tag of "·", built from two empty ids, splits into no parts, so no
                // current ids are sent.
                Object curProvince = cardAddressView.getTag();
                if(curProvince instanceof String){
                    String[] ids = ((String) curProvince).split("·");
                    if(ids != null && ids.length == 2){
                        args.putString("current_province_id", ids[0]);
                        args.putString("current_city_id", ids[1]);
                    }
                }

                startOtherActivity(ProvinceActivity.class, args,
                        provinceRequestCode);
                break;
            case R.id.wallet_submit: // 提交
                Map<String, String> formParams = new HashMap<String, String>();
                formParams.put("user_name", cardNameView.getText() + "");
                formParams.put("bc_number", cardNumberView.getText() + "");
                // The same "·" split as above. The ids are sent only when both parts come back, so
                // "11·1101" sends both, while "11·" splits into one part and sends neither.
                String addrStr = (String) cardAddressView.getTag();
                if(!StringUtils.isBlank(addrStr)){
                    String[] ids = addrStr.split("·");
                    if(ids.length == 2){
                        formParams.put("bc_province_id", ids[0]);
                        formParams.put("bc_city_id", ids[1]);
                    }
                }

                submitApply(formParams);
                break;
        }
    }

    /**
     * Adds loanId to the caller's map, then posts it as form parameters. A success callback maps
     * to commit(1); a network error or failure maps to commit(0).
     */
    private void submitApply(Map<String, String> params) {

        if (!StringUtils.isBlank(loanId)) {
            params.put("loan_id", loanId);
        }
        AjaxParams formParams = new AjaxParams(params);
        HttpApi.post(ApiUrls.getSubmitBankcardInfoUrl(), formParams,
                new ApiCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCustomerSuccess(Object obj) {
                        commit(1);
                    }

                    @Override
                    public void showNetworkError() {
                        super.showNetworkError();
                        commit(0);
                    }

                    @Override
                    public void onFailure(Throwable error, int errorNo,
                                          String strMsg) {
                        super.onFailure(error, errorNo, strMsg);
                        commit(0);
                    }
                });
    }

    /**
     * 0:失败
     * 1:成功
     */
    public void commit(final int message) {
        // Values other than 0 and 1 do nothing.
        if (1 == message) {
            startOtherActivity(MoneyZhouxinApplySuccessActivity.class, null, successRequestCode);
        }else if (message == 0) {
            ToastUtil.toastMsg("申请失败!");
            setOperateTxtEnable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result matters only for login, where it closes this screen. Every other
        // cancelled result is ignored.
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
        switch (requestCode) {
            case successRequestCode:
                setResult(RESULT_OK);
                finish();
                break;
            case loginRequestCode:
                // After a successful login, the saved card info is fetched again.
                loadCardInfo();
                break;
            case provinceRequestCode:
                if (data != null) {
                    City city = (City) data.getSerializableExtra("city");
                    Province province = (Province) data
                            .getSerializableExtra("province");

                    // Both the tag and the displayed text change only when both city and province
                    // came back.
                    if(city != null && province != null){
                        cardAddressView.setTag(province.getProvinceID() + "·" + city.getCityID());
                        cardAddressView.setText(FormatDataUtils.joinAddressParts(
                                province.getProvince(), city.getCity()));
                    }

                }
                break;
        }

    }

}
