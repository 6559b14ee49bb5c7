/*
 * Shows the progress of one weekly-pay advance application, identified by the loan_id extra of the
 * launching intent. onCreate builds the views and then calls loadData, which requests the
 * advance-salary detail endpoint and posts the finished operate back to the handler as
 * loadDetailMessage. If verifyLoginAndToast accepts the result, bindData fills the amount, job,
 * company, bank and date fields, and the numeric status decides which tip, reason, pay-date and
 * reapply sections show and which status image is used. The next_page value stored by bindData
 * decides which of two apply screens the reapply button opens. When a screen started here with
 * applyRequestCode returns OK, this screen returns OK to its caller and closes.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import org.json.JSONObject;

/**
 * 功能描述：申请跟踪页面
 */
public class MoneyZhouxinProcessActivity extends BaseActivity implements View.OnClickListener {

    ImageView statusImage;
    TextView amountText;
    TextView feeText;
    TextView jobNameText;
    TextView companyNameText;
    TextView bankNameText;
    TextView bankTypeText;
    TextView bankNumberText;
    TextView applyDateText;
    ViewGroup payDateContainer;
    TextView payDateText;


    ViewGroup reasonContainer;
    TextView reasonLabel,reasonText;
    TextView listButton;
    ViewGroup tipContainer;

    TextView reapplyButton;
    ViewGroup reapplyContainer;
    /**
     * Loan id from the intent extras; it is sent with the detail request and passed on to the
     * apply screen on reapply.
     */
    String loanId;
    /**
     * Taken from the response's next_page field with 0 as the default; 1 opens
     * MoneyZhouxinApplyActivity, any other value opens MoneyZhouxinApplyIIActivity.
     */
    int nextPage;
    /**
     * Request and message codes, local to this activity.
     */
    private final int loginRequestCode = 2000,applyRequestCode = 2001,loadDetailMessage = 2002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_money_zhouxin_check);
		initView();
		loadData();
	}

    private void initView(){
        setBtnLeft(R.drawable.btn_back,this);
        setTitle("周薪进度");
        statusImage = (ImageView)findViewById(R.id.money_zhouxin_image);
        amountText = (TextView)findViewById(R.id.money_zhouxin_amount);
        feeText = (TextView)findViewById(R.id.money_zhouxin_fee);
        jobNameText = (TextView)findViewById(R.id.job_name);

        companyNameText =(TextView) findViewById(R.id.company_name);
        bankNameText = (TextView)findViewById(R.id.money_zhouxin_bankName);
        bankTypeText = (TextView)findViewById(R.id.money_zhouxin_bankType);
        bankNumberText = (TextView)findViewById(R.id.money_zhouxin_bankNumber);
        applyDateText = (TextView)findViewById(R.id.money_zhouxin_applyDate);
        payDateContainer = (ViewGroup) findViewById(R.id.money_zhouxin_payDate_con);
        payDateText = (TextView)findViewById(R.id.money_zhouxin_payDate);
        tipContainer = (ViewGroup)findViewById(R.id.flow_tip_container);
        reasonContainer = (ViewGroup)findViewById(R.id.flow_reason_container);
        reasonLabel = (TextView)findViewById(R.id.money_zhouxin_reason_label);
        reasonText = (TextView)findViewById(R.id.money_zhouxin_reason);
        reapplyButton = (TextView)findViewById(R.id.money_zhouxin_reapply);
        reapplyContainer = (ViewGroup)findViewById(R.id.money_zhouxin_reapply_con);
        listButton = (TextView)findViewById(R.id.money_zhouxin_list);
        reapplyButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        TextView kefuText = (TextView)findViewById(R.id.kefu_tel);
        // Only Spannable text can take a span, so other text is left as is; for Spannable text the
        // link color is set and a NoUnderlineSpan covers the whole text.
        if(kefuText.getText() instanceof Spannable){
            NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
            Spannable text = (Spannable)kefuText.getText();
            kefuText.setLinkTextColor(getResources().getColor(R.color.v5_fanxian_gray));

            // With INCLUSIVE_EXCLUSIVE, text inserted at the start falls inside the span and text
            // added at the end does not.
            text.setSpan(noUnderlineSpan,0,text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        }

    }
    @Override
    public void onResume(){
        super.onResume();
        if(!UserManager.getInstance().hasLoginInfo(this)){
            startOtherActivity(LoginActivity.class,null,loginRequestCode);
        }
    }
    private void bindData(JSONObject json){
        amountText.setText(json.optString("amount"));
        feeText.setText(json.optString("fee"));
        jobNameText.setText(json.optString("job_name"));
        String companyString = json.optString("company_name");
        // The dispatch name is appended in parentheses when present, e.g. company "A" with
        // dispatch "B" displays "A(B)".
        if(!StringUtils.isEmptyString(json.optString("dispatch_name"))){
            companyString += "("+json.optString("dispatch_name")+")";
        }
        companyNameText.setText(companyString);
        String usernameString = json.optString("user_name");
        // bankNameText shows the user name and is hidden when that name is blank.
        if(StringUtils.isBlank(usernameString)){
            bankNameText.setVisibility(View.GONE);
        }else{
            bankNameText.setVisibility(View.VISIBLE);
        }
        bankNameText.setText(usernameString);
        if(StringUtils.isEmptyString(json.optString("bank_name"))){
            bankTypeText.setVisibility(View.GONE);
        }else{
            bankTypeText.setVisibility(View.VISIBLE);
            bankTypeText.setText(json.optString("bank_name"));
        }
        bankNumberText.setText(json.optString("bc_number"));
        applyDateText.setText(json.optString("apply_time"));

        // A missing next_page gives 0, which sends reapply to MoneyZhouxinApplyIIActivity.
        nextPage = json.optInt("next_page",0);
        reasonText.setText(json.optString("back_reason"));
        int status = json.optInt("status");
        // Reapply is hidden first, so after this pass it shows only for status 3 or 5.
        reapplyContainer.setVisibility(View.GONE);
        // Statuses 3, 5 and 8 show the tip section; 3 and 5 label the reason as a reason for
        // return and offer reapply, while 8 labels it as a reason for refusal.
        if(status== 3 || status == 5 || status == 8){
            tipContainer.setVisibility(View.VISIBLE);
            // The reason section is only made visible here and is never hidden, so without a
            // back_reason it keeps its visibility from the layout.
            if(!StringUtils.isBlank(json.optString("back_reason"))){
                reasonContainer.setVisibility(View.VISIBLE);
            }
            if(status ==3 || status ==5){
                reasonLabel.setText("退回原由");
                reapplyContainer.setVisibility(View.VISIBLE);
            }else{
                reasonLabel.setText("拒绝原因");
            }
        }else{
            tipContainer.setVisibility(View.GONE);
        }
        // Statuses 4 and 6 show the pay time; every other status hides the pay-date row.
        if(status == 4 || status == 6){
            payDateContainer.setVisibility(View.VISIBLE);
            payDateText.setText(json.optString("pay_time"));
        }else{
            payDateContainer.setVisibility(View.GONE);
        }
        // The image is made visible before the switch, so a status outside 1 to 6 and 8 (for
        // example 7) shows whatever image the view already had.
        statusImage.setVisibility(View.VISIBLE);
        switch (status){
            case 1:
                statusImage.setImageResource(R.drawable.money_zhouxin_1);
                break;
            case 2:
                statusImage.setImageResource(R.drawable.money_zhouxin_2);

                break;
            case 3:
                statusImage.setImageResource(R.drawable.money_zhouxin_3);

                break;
            case 4:
            case 6:
                statusImage.setImageResource(R.drawable.money_zhouxin_4);

                break;
            case 5:
                statusImage.setImageResource(R.drawable.money_zhouxin_5);

                break;

            case 8:
                statusImage.setImageResource(R.drawable.money_zhouxin_8);

                break;
        }

    }
    private void loadData(){
        // loan_id is read from the extras on each call; without extras loanId keeps its previous
        // value, which is null on the first call.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            loanId = bundle.getString("loan_id");
        }

        bundle = new Bundle();
        bundle.putString("loan_id",loanId);
        final BaseOperate operate = new BaseOperate();
        operate.fetchData(this, ApiUrls.getAdvanceSalaryDetailUrl(),bundle,new BaseOperate.OperateCallback(){

            @Override
            public void onFinished() {
                // Only the operate travels in the message; there is no page to match against here.
                getHandler().sendMessage(getHandler().obtainMessage(loadDetailMessage,operate));
            }
        });
    }
    @Override
    protected void handlerMessage(Message msg){
        switch(msg.what){
            case  loadDetailMessage:
                BaseOperate operate = (BaseOperate)msg.obj;
                // bindData runs only when verifyLoginAndToast returns true; any exception from
                // getJson or bindData is printed, which leaves the fields bound up to the point of
                // failure.
                if(operate.verifyLoginAndToast(this)){
                    try {
                        JSONObject jsonObject = operate.getJson();
                        bindData(jsonObject);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.money_zhouxin_list:
                // The list is opened with applyRequestCode, so an OK return from it also makes
                // this screen return OK and close.
                startOtherActivity(MoneyZhouxinListActivity.class,null,applyRequestCode);
                break;
            case R.id.money_zhouxin_reapply:
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("loan_id",loanId);
                    // nextPage comes from the last successful bindData; before any data arrives it
                    // is 0, which selects MoneyZhouxinApplyIIActivity.
                    if(nextPage == 1){
                        startOtherActivity(MoneyZhouxinApplyActivity.class,bundle,applyRequestCode);

                    } else{
                        startOtherActivity(MoneyZhouxinApplyIIActivity.class,bundle,applyRequestCode);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A non-OK result closes this screen only for the login request; a cancelled apply or list
        // screen leaves it open.
        if(resultCode != RESULT_OK){
            if(requestCode == loginRequestCode){
                finish();
            }
        } else{
              // An OK from the apply or list screen is passed up, so the list screen that opened
              // this one reloads from page 1.
              if(resultCode==RESULT_OK && requestCode == applyRequestCode){
                  setResult(RESULT_OK);
                  finish();
              }
        }
    }
}
