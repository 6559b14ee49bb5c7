/*
 * Shows the instruction text from ConfigCache key "12" and a customer service line whose link is
 * drawn in green with no underline. Each open stores false for the first-use flag. Back and
 * confirm both return RESULT_OK, and the title bar's right text opens the instruction web page.
 */
package com.iss.yimi.activity.service;

import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.util.ConfigCache;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.StringUtils;
import com.pelvano.android.core.b.PrefsStore;

public class MoneyNoFanxianPromptActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_no_fanxian_prompt_activity);

        PrefsStore.getInstance(getApplicationContext()).putBoolean("frist_use_fanxian", false);
        initViews();
    }

    private void initViews() {
        setTitle("提前奖励");
        setOperateTxt("说明", this);
        setBtnLeft(R.drawable.btn_back, this);

        String content = ConfigCache.getInstruction2("12");
        TextView kf = (TextView) findViewById(R.id.kefu_tel);
        // Only Spannable text can take the span. NoUnderlineSpan covers the whole text, from 0 to
        // its length.
        if (kf.getText() instanceof Spannable) {
            NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
            Spannable spannable = (Spannable) kf.getText();
            kf.setLinkTextColor(getResources().getColor(R.color.v5_fanxian_green));
            spannable.setSpan(noUnderlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if(!StringUtils.isEmptyString(content)) {
            ((TextView)findViewById(R.id.content)).setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.include_title_btn_left:
                // Back returns RESULT_OK just like confirm, so MoneyFanxianPromptActivity then
                // sets OK and finishes either way.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.include_title_txt_right:
                Bundle b = new Bundle();
                b.putString("title", "提前奖励说明");
                b.putString("url", ApiUrls.getInstructionUrl(8));
                startOtherActivity(WebViewActivity.class, b, false);
                break;
            case R.id.confirm:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
