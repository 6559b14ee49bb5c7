/*
 * Binds a list of JSON records to rows of the mine_money_zhouxin layout, keeping each row's
 * looked-up views in a holder stored in the row's tag. The record's "type" picks which of two
 * groups the row shows. Type 1 shows only the company name. Any other type shows the amount, apply
 * time and status text, and makes that group clickable. Clicks go to the hosting Activity, which
 * reads the loan_id string from the clicked view's tag.
 */
package com.iss.yimi.activity.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;

import java.util.List;

import org.json.JSONObject;

public class MoneyAdapter extends ArrayAdapter<JSONObject> {

    public MoneyAdapter(Activity context, List<JSONObject> objects) {
        super(context, 0, objects);
        initialize();
    }

    private void initialize() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoneyHolder holder;
        // A recycled convertView already carries its holder in its tag, so the findViewById
        // lookups run only once per inflated row.
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_money_zhouxin, null);
            holder = new MoneyHolder();
            holder.name = (TextView) convertView.findViewById(R.id.money_item_name);
            holder.amount = (TextView) convertView.findViewById(R.id.moeney_item_amount);
            holder.applyTime = (TextView) convertView.findViewById(R.id.moeney_item_date);
            holder.reason = (TextView) convertView.findViewById(R.id.moeney_item_reason);
            holder.groupOne = (ViewGroup) convertView.findViewById(R.id.item_group1);
            holder.groupTwo = (ViewGroup) convertView.findViewById(R.id.item_group2);
            convertView.setTag(holder);
        }

        holder = (MoneyHolder) convertView.getTag();
        JSONObject item = getItem(position);

        // optInt returns 0 when "type" is missing or not numeric, so such records fall to the else
        // branch and render as detail rows.
        if (item.optInt("type") == 1) {
            holder.name.setText(item.optString("company"));

            holder.groupOne.setVisibility(View.VISIBLE);
            holder.groupTwo.setVisibility(View.GONE);
        } else {
            holder.groupOne.setVisibility(View.GONE);
            holder.groupTwo.setVisibility(View.VISIBLE);

            holder.amount.setText(item.optString("amount"));
            holder.applyTime.setText(item.optString("apply_time"));
            holder.reason.setText(item.optString("status_desc"));

            // The tag is rewritten on every bind, so a recycled row always hands the click handler
            // the loan_id of the record it now shows.
            holder.groupTwo.setTag(item.optString("loan_id"));
            // The cast throws ClassCastException unless the hosting Activity implements
            // View.OnClickListener.
            holder.groupTwo.setOnClickListener((View.OnClickListener) getContext());
        }

        return convertView;
    }

    private class MoneyHolder {
        TextView name;
        ViewGroup groupOne;
        ViewGroup groupTwo;

        TextView amount;
        TextView applyTime;
        TextView reason;
    }
}
