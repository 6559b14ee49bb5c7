/*
 * Collects a bank-card withdrawal request (card number, holder name, card address, amount),
 * prefilled from the cash-apply API, and posts it to the cash-submit API. A ButtonStateController
 * is given the submit button and validate items for the four fields; the amount item checks its
 * value against the balance read from the prefill response. A second watcher on the amount trims
 * it to two decimals, shows the amount left after the fee and flags amounts above the balance. A
 * successful post opens WalletApplySuccessActivity, whose return makes this screen finish with
 * RESULT_OK; a province pick fills the address, and login is required as in the wallet screen.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.iss.yimi.util.UserManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.TextValidateItem;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.f.b_2;

import com.pelvano.android.core.ToastUtil;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;

import org.json.JSONObject;

/**
 * 提现申请
 */
public class WalletApplyActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request codes for started screens; updateWallet is the handler message code for the
     * cash-apply response.
     */
    private final int requestLogin = 20000;
    private final int updateWallet = 10000;
    private final int requestApplySuccess = 10001;
    private final int requestProvince = 10002;
    
    TextView cardNumberView;
    TextView cardNameView;
    TextView cardAddressView;
    TextView cardMoneyView;
    TextView cardMoneyTipView;
    TextView cardFactMoneyView;
    ButtonStateController formWatcher;
    View submitButton;

    /**
     * Withdrawable balance from the cash-apply response; it stays 0 until that response arrives,
     * so until then the amount validator rejects every value.
     */
    private double balance = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_wallet_apply_activity);
        initTitle();

        cardNumberView = (TextView) findViewById(R.id.card_number);
        cardNameView = (TextView) findViewById(R.id.card_name);
        cardAddressView = (TextView) findViewById(R.id.card_address);
        cardMoneyView = (TextView) findViewById(R.id.card_money);
        cardMoneyTipView = (TextView) findViewById(R.id.card_money_tip);
        cardFactMoneyView = (TextView) findViewById(R.id.card_fact_money);
        submitButton = findViewById(R.id.wallet_submit);
        
        ArrayList<ValidateItem> items = new ArrayList<ValidateItem>();
        // The three text fields use the helper's default item; only the amount gets its own
        // validator.
        ValidateHelper.addTextItem(items, cardNumberView);
        ValidateHelper.addTextItem(items, cardNameView);
        ValidateHelper.addTextItem(items, cardAddressView);
        ValidateHelper.addTextItemWithValidator(items, cardMoneyView, new TextValidateItem.TextValidator()
        {
            @Override
            public boolean validate(View v)
            {
                // Both validate entry points read the amount view itself and ignore the view
                // passed in.
                return validateText((TextView) v);
            }

            @Override
            public boolean validateText(TextView t)
            {
                // An amount is valid only when it is above 2.00 and not above the balance; text
                // that fails to parse counts as 0 and so fails. With a balance of 50, "2" and "60"
                // are rejected and "2.5" is accepted.
                String str = cardMoneyView.getText().toString();
                if(str != null){
                    double d = 0.00;
                    try
                    {
                        d = Double.parseDouble(str);
                    } catch (Exception e){
                    }
                    if(balance >= d && d > 2.00){
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        
        formWatcher = new ButtonStateController(submitButton, this, items);
        cardNumberView.addTextChangedListener(formWatcher);
        cardNameView.addTextChangedListener(formWatcher);
        cardAddressView.addTextChangedListener(formWatcher);
        // Tapping the address opens the province picker through onClick.
        cardAddressView.setOnClickListener(this);
        
        // formWatcher is registered before the trimming watcher, so when a trim calls setText both
        // watchers run again on the shortened text.
        cardMoneyView.addTextChangedListener(formWatcher);
        cardMoneyView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String str = s.toString();
                if(str != null){
                    try
                    {
                        double d = 0.00;
                        // More than two digits after the point are cut: "12.345" has its point at
                        // 2 and length 6, so it becomes "12.34". The setText re-enters this
                        // watcher, which then finds nothing to cut, and the cursor is put back at
                        // the end.
                        int pointIndex = str.indexOf(".");
                        if(pointIndex > -1 && (pointIndex+3) < str.length()){ //只保留小数后2位
                            str = str.substring(0, pointIndex+3);
                            cardMoneyView.setText(str);
                            ((EditText)cardMoneyView).setSelection(str.length());
                        }
                        d = Double.parseDouble(str);
                        double amount = d;
                        // Amounts under 100 lose a 2.00 fee and 100 or more are paid in full: 50
                        // shows 48, 1.5 gives -0.5 which is clamped to 0, and 150 shows 150.
                        if(d < 100){
                            d = d-2.00;
                        }
                        // Written as !(d > 0) so NaN is clamped to 0 along with zero and
                        // negatives.
                        if(!(d > 0)){
                            d = 0.00;
                        }
                        NumberFormat format = NumberFormat.getNumberInstance();
                        // Formatted in the device locale with at most two fraction digits, so
                        // grouping separators may appear for large amounts.
                        format.setMaximumFractionDigits(2);
                        cardFactMoneyView.setText(format.format(d));
                        
                        // The tip compares the amount as entered, before the fee, with the
                        // balance.
                        if(amount > balance){
                            cardMoneyTipView.setVisibility(View.VISIBLE);
                        } else {
                            cardMoneyTipView.setVisibility(View.INVISIBLE);
                        }
                        
                    } catch (Exception e){
                        // Empty text or a lone "." fails to parse and clears the after-fee amount;
                        // the tip keeps its last visibility.
                        cardFactMoneyView.setText("");
                    }
                }
            }
        });
        
        // Submit clicks go to formWatcher rather than straight to onClick; formWatcher was built
        // with this activity as its listener.
        submitButton.setOnClickListener(formWatcher);
        if (formWatcher != null)
        {
            formWatcher.performClick(cardNameView);// 主动调用一次
        }
        // Fields are prefilled once at creation and again after a successful login.
        loadBankCardInfo();
    }
    
    private void loadBankCardInfo(){
        Bundle bundle = new Bundle();
        BaseOperate operate = new BaseOperate();
        String url = ApiUrls.getWalletCashApplyUrl();
        operate.fetchData(this, url, bundle, new BaseOperate.OperateCallback(){
            @Override
            public void onFinished()
            {
                getHandler().sendMessage(getHandler().obtainMessage(updateWallet, operate));
            }
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activity.onTouchEvent only receives touches that no view handled, so pressing empty
        // space hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void handlerMessage(Message msg){
        switch(msg.what){
        case updateWallet:
            BaseOperate operate = (BaseOperate)msg.obj;
            // On a valid response the card fields are overwritten with server values and balance
            // comes from "amount", 0 if absent; e.g. 88.5 gives the hint "最多提现88.5元".
            if(operate.verifyLoginAndToast(this)){
                JSONObject jobj = operate.getJson();
                try {
                    cardNumberView.setText(jobj.optString("bankcard_number", ""));
                    cardNameView.setText(jobj.optString("bankcard_name", ""));
                    cardAddressView.setText(jobj.optString("bankcard_address", ""));
                    balance = jobj.optDouble("amount", 0);
                    NumberFormat format = NumberFormat.getNumberInstance();
                    format.setMaximumFractionDigits(2);
                    cardMoneyView.setHint("最多提现" + format.format(balance) + "元");
                } catch (Exception e){
                }
            }
            break;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(!UserManager.getInstance().hasLoginInfo(this)){
            startOtherActivity(LoginActivity.class, null, requestLogin);
        }
    }

    private void initTitle()
    {
        this.setTitle("提现");
        this.setBtnLeft(R.drawable.btn_back, this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.include_title_btn_left:
            finish();
            break;
        case R.id.card_address:
            Bundle b2 = new Bundle();
            b2.putString("title", getString(R.string.mine_info_current_address_set));
            // The tag holds "provinceId·cityId" written after an earlier pick; only a tag that
            // splits into exactly two parts is passed on as the current ids.
            Object obj = cardAddressView.getTag();
            if(obj instanceof String){
                String tag = (String)obj;
                String[] items = tag.split("·");
                if(items != null && items.length == 2){
                    b2.putString("current_province_id",items[0]);
                    b2.putString("current_city_id",items[1]);
                }
            }
            startOtherActivity(ProvinceActivity.class, b2, requestProvince);
            break;
        case R.id.wallet_submit:
            Map<String,String> params = new HashMap<String,String>();
            // Each value is the view's text turned into a String by +""; the amount goes as typed,
            // before the fee.
            params.put("bankcard_name", cardNameView.getText()+"");
            params.put("bankcard_number", cardNumberView.getText()+"");
            params.put("amount", cardMoneyView.getText()+"");
            params.put("bankcard_address", cardAddressView.getText()+"");
            submitApply(params);
            break;
        }
    } 
    
    private void submitApply(Map<String,String> params)
    {
        // Server success leads to commit(1); a network error or failure runs the base handling and
        // then commit(0).
        b_2 ajaxParams = new b_2(params);
        String url = ApiUrls.getWalletCashSubmitUrl();
        HttpApi.post(url, ajaxParams, new ApiCallback()
        {
            @Override
            public void onStart()
            {
                super.onStart();
            }
            
            @Override
            public void onCustomerSuccess(Object data)
            {
                commit(1);
            }

            @Override
            public void showNetworkError()
            {
                super.showNetworkError();
                commit(0);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                super.onFailure(t, errorNo, strMsg);
                commit(0);
            }
        });
    }
    
    /**
     * 1 opens the success screen for a result; 0 shows a failure toast and re-enables the title
     * operate text; other values do nothing.
     */
    public void commit(int ret){
        if(1 == ret){
            startOtherActivity(WalletApplySuccessActivity.class, null, requestApplySuccess);
        } else if (ret ==0 ){
            ToastUtil.toastMsg("申请失败!");
            setOperateTxtEnable(true);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK){
            switch(requestCode){
            // The success screen returns RESULT_OK when left by its back button or Back key, so
            // this screen then finishes with RESULT_OK and WalletActivity reloads its balance.
            case requestApplySuccess:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case requestProvince:
                if(data != null){
                    // Both city and province extras are required; the id pair goes into the tag
                    // for the next pick and the joined names into the address text.
                    City c = (City)data.getSerializableExtra("city");
                    Province p = (Province)data.getSerializableExtra("province");
                    if(c != null && p != null){
                        cardAddressView.setTag(p.getProvinceID()+"·"+c.getCityID());
                        cardAddressView.setText(FormatDataUtils.joinAddressParts(p.getProvince(), c.getCity()));
                    }
                }
                break;
            case requestLogin:
                loadBankCardInfo();
                break;
            default:
                break;
            }
        } else {
            // As in WalletActivity, only a cancelled login closes this screen.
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
