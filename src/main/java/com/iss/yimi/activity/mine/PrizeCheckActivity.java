/*
 * Shows the review progress of one reward or penalty record, passed as a JSON string in the "item"
 * extra. onCreate parses it and showPrizeDetail fills name, reason, creation time, a status image
 * and, for status 2, the remark; a parse failure leaves the layout as designed.
 */
package com.iss.yimi.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖惩公示：审核进度详情
 */
public class PrizeCheckActivity extends BaseActivity implements
        View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_prize_check);
        setTitle("审核进度");
        setBtnLeft(R.drawable.btn_back, this);
        if (getIntent().getExtras() != null)
        {
            // A missing "item" or malformed JSON lands in the catch, so nothing is filled in.
            String itemJsonStr = getIntent().getExtras().getString("item");
            try
            {
                JSONObject json = new JSONObject(itemJsonStr);
                showPrizeDetail(json);
            } catch (JSONException e)
            {
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    private void showPrizeDetail(JSONObject json)
    {
        ((TextView) findViewById(R.id.user_name)).setText(json.optString("user_name"));
        ((TextView) findViewById(R.id.prize_reason)).setText(json.optString("prize_reason"));
        // E.g. a 19-character "yyyy-MM-dd HH:mm:ss" value loses its last three characters and ends
        // at minutes; values of 10 characters or fewer, including the empty string optString gives
        // for a missing key, stay as given.
        String createTime = json.optString("create_time");
        // drop the trailing seconds part of the timestamp
        if (createTime != null && createTime.length() > 10)
            createTime = createTime.substring(0, createTime.length() - 3);
        ((TextView) findViewById(R.id.create_time)).setText(createTime);
        // optInt returns 0 when status is missing or non-numeric, which falls to the status0
        // image.
        int status = json.optInt("status");
        // Every status except 1 shows the contact tip.
        if (status != 1)
            ((TextView) findViewById(R.id.prize_tip)).setText(
                    "如有疑问可致电星禾官方电话：400-555-0100。");

        // Status 2 is the only case that reveals the remark container; 1, 8 and 9 have their own
        // images, and all others share status0.
        if (status == 2)
        {
            ((TextView) findViewById(R.id.prize_remark)).setText(json.optString("remark"));
            findViewById(R.id.prize_reason_container).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.prize_image)).setImageResource(R.drawable.status2);
        }
        else if (status == 1)
            ((ImageView) findViewById(R.id.prize_image)).setImageResource(R.drawable.status1);
        else if (status == 8)
            ((ImageView) findViewById(R.id.prize_image)).setImageResource(R.drawable.status8);
        else if (status == 9)
            ((ImageView) findViewById(R.id.prize_image)).setImageResource(R.drawable.status9);
        else
            ((ImageView) findViewById(R.id.prize_image)).setImageResource(R.drawable.status0);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.include_title_btn_left:
                finish();
                break;
        }
    }
}
