/*
 * Shows monthly JSON records in rows of the mine_money_zhouxin2 layout, using the same two-group
 * scheme as MoneyAdapter. Type 1 shows the company name. Other types show the month and amount and
 * make the second group clickable. The Activity receives the click together with the whole record
 * as text.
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

public class MoneyMonthAdapter extends ArrayAdapter<JSONObject> {

    public MoneyMonthAdapter(Activity context, List<JSONObject> objects) {
        super(context, 0, objects);
        initialize();
    }

    private void initialize() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoneyMonthHolder holder;
        if (null == convertView) {
            // Inflation and view lookup happen only for a new row; recycled rows reuse the holder
            // kept in their tag.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_money_zhouxin2, null);
            holder = new MoneyMonthHolder();
            holder.name = (TextView) convertView.findViewById(R.id.money_item_name);
            // The month goes into the view whose id is moeney_item_amount, and the amount goes
            // into moeney_item_reason, so the id names do not match the data shown.
            holder.month = (TextView) convertView.findViewById(R.id.moeney_item_amount);
            holder.amount = (TextView) convertView.findViewById(R.id.moeney_item_reason);
            holder.groupOne = (ViewGroup) convertView.findViewById(R.id.item_group1);
            holder.groupTwo = (ViewGroup) convertView.findViewById(R.id.item_group2);
            convertView.setTag(holder);
        }

        holder = (MoneyMonthHolder) convertView.getTag();
        JSONObject item = getItem(position);

        if (item.optInt("type") == 1) {
            holder.name.setText(item.optString("company"));

            holder.groupOne.setVisibility(View.VISIBLE);
            holder.groupTwo.setVisibility(View.GONE);
        } else {
            holder.groupOne.setVisibility(View.GONE);
            holder.groupTwo.setVisibility(View.VISIBLE);

            holder.month.setText(item.optString("month"));
            holder.amount.setText(item.optString("amount"));

            // The full record is serialized with toString into the tag. The click handler can
            // rebuild it with new JSONObject(tag) instead of receiving a single id.
            holder.groupTwo.setTag(item.toString());
            // The hosting Activity must implement View.OnClickListener, or this cast throws
            // ClassCastException.
            holder.groupTwo.setOnClickListener((View.OnClickListener) getContext());
        }

        return convertView;
    }

    private class MoneyMonthHolder {
        TextView name;
        ViewGroup groupOne;
        ViewGroup groupTwo;

        TextView month;
        TextView amount;
    }
}
