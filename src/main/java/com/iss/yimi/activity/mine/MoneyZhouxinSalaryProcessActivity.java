/*
 * Shows one month's salary breakdown: additions, deductions, gross pay, the weekly-pay advances
 * drawn against it, and explanation rows. loadData uses the salary detail endpoint when the intent
 * carries a pid and the latest-salary endpoint when it does not, and it posts the finished operate
 * to the handler as loadDetailMessage. handlerMessage treats error code 2101 as having no salary
 * record and shows the empty view; otherwise, once verifyLoginAndToast passes, bindData fills the
 * header and inflates one row per detail entry into each section's container. The title starts
 * from an optional salary_prefix_title extra and is replaced with one built from the response
 * month once data is bound. A cancelled login closes the screen, and a successful login reloads
 * it.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：工资详情页面
 */
public class MoneyZhouxinSalaryProcessActivity extends BaseActivity implements View.OnClickListener {

    TextView amountLabel,amountValue,
    plusValue,plusLabel,
    salaryValue,salaryLabel;
    TextView advanceValue,advanceLabel,introText;
    TextView companyNameText;
    TextView applyDateText;
    ViewGroup amountDetailContainer;
    ViewGroup introContainer;
    ViewGroup plusDetailContainer;

    ViewGroup advanceContainer;
    ViewGroup advanceTotalContainer;



    /**
     * Salary record id from the intent extras; when it is blank the latest salary is requested
     * instead.
     */
    String pid;
    /**
     * Request and message codes; they only need to be distinct within this activity.
     */
    private final int loginRequestCode = 2000,applyRequestCode = 2001,loadDetailMessage = 2002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_money_zhouxin_salary_check);
		initView();
		loadData();
	}

    private void initView(){
        setBtnLeft(R.drawable.btn_back,this);
        Bundle bundle = getIntent().getExtras();
        // Default title; a non-blank salary_prefix_title extra is put in front of it until
        // bindData sets the month-based title.
        String title = "工资详情";
        if(bundle!=null){
            String prefix = bundle.getString("salary_prefix_title");
            if(!StringUtils.isBlank(prefix)){
                title = prefix+"工资详情";
            }

        }
        setTitle(title);

        companyNameText =(TextView) findViewById(R.id.company_name);
        applyDateText = (TextView)findViewById(R.id.apply_date);

        amountValue = (TextView)findViewById(R.id.money_zhouxin_amount_val);
        amountLabel = (TextView)findViewById(R.id.money_zhouxin_amount);
        plusValue = (TextView)findViewById(R.id.money_zhouxin_plus_val);
        plusLabel = (TextView)findViewById(R.id.money_zhouxin_plus);
        salaryValue = (TextView)findViewById(R.id.money_zhouxin_salary_val);
        salaryLabel = (TextView)findViewById(R.id.money_zhouxin_salary);
        introText = (TextView)findViewById(R.id.money_process_intro);

        advanceValue = (TextView)findViewById(R.id.money_zhouxin_advance_val);
        advanceLabel = (TextView)findViewById(R.id.money_zhouxin_advance);

        amountDetailContainer = (ViewGroup) findViewById(R.id.money_zhouxin_amount_detail_con);
        introContainer = (ViewGroup) findViewById(R.id.money_process_intro_con);
        plusDetailContainer = (ViewGroup) findViewById(R.id.money_zhouxin_plus_detail_con);
        advanceContainer = (ViewGroup)findViewById(R.id.money_zhouxin_advance_con);
        advanceTotalContainer = (ViewGroup)findViewById(R.id.money_zhouxin_advance_con_total);
        TextView kefuText = (TextView)findViewById(R.id.kefu_tel);
        // Same link styling as the other screens, with a green link color; only Spannable text is
        // changed.
        if(kefuText.getText() instanceof Spannable){
            NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
            Spannable text = (Spannable)kefuText.getText();
            kefuText.setLinkTextColor(getResources().getColor(R.color.v5_fanxian_green));
            text.setSpan(noUnderlineSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        // The history row opens the advance-history screen handled in onClick.
        findViewById(R.id.fanxian_item_time_history).setOnClickListener(this);

    }
    @Override
    public void onResume(){
        super.onResume();
        if(!UserManager.getInstance().hasLoginInfo(this)){
            startOtherActivity(LoginActivity.class,null,loginRequestCode);
        }
    }
    private void bindData(JSONObject json){
        companyNameText.setText(json.optString("company_name"));
        applyDateText.setText(json.optString("create_time"));
        // The month from the response replaces the title prefix, e.g. month "3月" gives "3月工资详情"; a
        // missing month leaves only the suffix because optString returns an empty string.
        setTitle(json.optString("month")+"工资详情");
        // preString is the month, or empty when it is missing, and is placed in front of the
        // section labels below.
        String preString = json.optString("month","");
        JSONObject obj = json.optJSONObject("salary_add");
        // When salary_add is absent nothing in this section changes; when present the total is
        // always set, and the detail container is hidden only when its array is missing or empty.
        if(obj!=null){
            amountValue.setText(obj.optString("total"));
            JSONArray array = obj.optJSONArray("detail");
            if(array!=null&&array.length()>0){
                amountDetailContainer.setVisibility(View.VISIBLE);

                for(int i=0;i<array.length();i++){
                    JSONObject item = array.optJSONObject(i);
                    // Each detail entry gets its own inflated name/value row, which is appended to
                    // the section container.
                    View view = LayoutInflater.from(this).inflate(R.layout.mine_money_zhouxin_salary_check_item,null);
                    ((TextView)view.findViewById(R.id.salary_item_name)).setText(item.optString("name"));
                    ((TextView)view.findViewById(R.id.salary_item_value)).setText(item.optString("value"));
                    amountDetailContainer.addView(view);
                }
            }else{
                amountDetailContainer.setVisibility(View.GONE);
            }
        }
        // salary_minus fills the plusValue and plusDetailContainer views, using the same
        // total-plus-rows shape as salary_add.
        obj = json.optJSONObject("salary_minus");
        if(obj!=null){
            plusValue.setText(obj.optString("total"));
            JSONArray array = obj.optJSONArray("detail");
            if(array!=null&&array.length()>0){
                plusDetailContainer.setVisibility(View.VISIBLE);

                for(int i=0;i<array.length();i++){
                    JSONObject item = array.optJSONObject(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.mine_money_zhouxin_salary_check_item,null);
                    ((TextView)view.findViewById(R.id.salary_item_name)).setText(item.optString("name"));
                    ((TextView)view.findViewById(R.id.salary_item_value)).setText(item.optString("value"));
                    plusDetailContainer.addView(view);
                }
            }else{
                plusDetailContainer.setVisibility(View.GONE);
            }

        }
        if(!StringUtils.isBlank(preString)){
        }
        salaryValue.setText(json.optString("salary_total"));
        // The gross-pay label is the month followed by the gross-pay wording, e.g. "3月应发工资".
        salaryLabel.setText(preString+"应发工资");
        obj = json.optJSONObject("salary_advance");
        if(obj!=null){

            JSONArray array = obj.optJSONArray("detail");
            // The advance total is set first and then overwritten when detail rows exist, e.g.
            // total "500" with amount_total "480" and rows shows "480", and with no rows it shows
            // "500"; a missing amount_total shows empty.
            advanceValue.setText(obj.optString("total"));
            if(array!=null&&array.length()>0){
                advanceTotalContainer.setVisibility(View.VISIBLE);
                advanceLabel.setText(preString+"总申请金额");
                advanceValue.setText(obj.optString("amount_total", ""));
                ((TextView)findViewById(R.id.money_zhouxin_advance_fee)).setText(preString + "总申请费用");
                ((TextView)findViewById(R.id.money_zhouxin_advance_fee_val)).setText(obj.optString("fee_total", ""));

                // Advance rows use the second item layout, with four fields per entry: name,
                // value, amount_value and fee_value.
                for(int i=0;i<array.length();i++){
                    JSONObject item = array.optJSONObject(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.mine_money_zhouxin_salary_check_item2,null);
                    ((TextView)view.findViewById(R.id.salary_money_date)).setText(item.optString("name"));
                    ((TextView)view.findViewById(R.id.salary_money_value)).setText(item.optString("value"));
                    ((TextView)view.findViewById(R.id.salary_value)).setText(item.optString("amount_value"));
                    ((TextView)view.findViewById(R.id.salary_fee_value)).setText(item.optString("fee_value"));
                    advanceContainer.addView(view);
                }
            }else{
                advanceTotalContainer.setVisibility(View.GONE);
            }

        }
        // The explanation label is always set when salary_explain exists; visibility is toggled on
        // the intro section view while the rows are added to introContainer.
        obj = json.optJSONObject("salary_explain");
        if(obj!=null){
            introText.setText(preString+"工资说明");
            JSONArray array = obj.optJSONArray("detail");
            if(array!=null&&array.length()>0){
                findViewById(R.id.money_zhouxin_advance_con_intro).setVisibility(View.VISIBLE);

                for(int i=0;i<array.length();i++){
                    JSONObject item = array.optJSONObject(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.mine_money_zhouxin_salary_check_item,null);
                    ((TextView)view.findViewById(R.id.salary_item_name)).setText(item.optString("name"));
                    ((TextView)view.findViewById(R.id.salary_item_value)).setText(item.optString("value"));
                    introContainer.addView(view);
                }
            }else{
                findViewById(R.id.money_zhouxin_advance_con_intro).setVisibility(View.GONE);
            }

        }

    }
    private void loadData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            pid = bundle.getString("pid");
        }

        bundle = new Bundle();
        bundle.putString("pid",pid);
        final BaseOperate operate = new BaseOperate();
        // The pid is still put in the bundle when it is blank, but then the latest-salary endpoint
        // is used instead.
        String url = ApiUrls.getSalaryDetailUrl();
        if(StringUtils.isBlank(pid)){
            url = ApiUrls.getLastSalaryDetailUrl();
        }
        operate.fetchData(this, url,bundle,new BaseOperate.OperateCallback(){

            @Override
            public void onFinished() {
                getHandler().sendMessage(getHandler().obtainMessage(loadDetailMessage,operate));
            }
        });
    }
    @Override
    protected void handlerMessage(Message msg){
        switch(msg.what){
            case  loadDetailMessage:
                BaseOperate operate = (BaseOperate)msg.obj;
                // 2101 is checked first, so for that code verifyLoginAndToast is skipped by
                // short-circuit evaluation and the no-record view is shown without its toast.
                if(2101 == operate.getErrorCode() || operate.verifyLoginAndToast(this)){
                    if(2101 == operate.getErrorCode()){
                        findViewById(R.id.no_item_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.item_container).setVisibility(View.GONE);
                        findViewById(R.id.cha_xinshuitong).setVisibility(View.GONE);

                    } else{
                        // The content view is shown only after bindData finishes; if it throws,
                        // the trace is printed and the three visibility changes are skipped.
                        try {
                            JSONObject jsonObject = operate.getJson();
                            bindData(jsonObject);
                            findViewById(R.id.no_item_container).setVisibility(View.GONE);
                            findViewById(R.id.item_container).setVisibility(View.VISIBLE);
                            findViewById(R.id.cha_xinshuitong).setVisibility(View.GONE);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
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
            case R.id.include_title_txt_right:
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("title","工资单说明");

                    // Opens the salary-slip instructions in a web view, using instruction page 7
                    // and a fixed title.
                    bundle.putString("url", ApiUrls.getInstructionUrl(7));
                    startOtherActivity(WebViewActivity.class,bundle,false);
                }
                break;
            case R.id.fanxian_item_time_history:
            {
                Bundle bundle = new Bundle();
                // The history screen is opened with type "3" and without a request code, so its
                // result is not handled here.
                bundle.putString("type","3");
                startOtherActivity(MoneyZhouxinToXstActivity.class, bundle);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A non-OK result closes this screen only for the login request.
        if(resultCode != RESULT_OK){
            if(requestCode == loginRequestCode){
                finish();
            }
        } else{
              if(resultCode==RESULT_OK && requestCode == applyRequestCode){
                  setResult(RESULT_OK);
                  finish();
              } else if(requestCode == loginRequestCode){
                  loadData();
              }
        }
    }
}
