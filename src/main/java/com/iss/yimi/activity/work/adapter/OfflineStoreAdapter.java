/*
 * Lists offline locations in which each JSON row is either an area heading or a shop entry, chosen
 * by its "type" value. One inflated layout holds both groups, and each bind makes only one of them
 * visible. Shop rows pass clicks to the hosting OfflineActivity, and the shop's "pid" is stored as
 * the clicked group's tag.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.work.OfflineActivity;
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class OfflineStoreAdapter extends ArrayAdapter<JSONObject> {

    private LinearLayout.LayoutParams layoutParams = null;
    /**
     * Rows whose "type" equals 2 are shops. Any other value, including a missing "type" (optInt
     * then gives 0), is shown as an area heading.
     */
    private int shopType = 2;
    private int areaType = 1;

    public OfflineStoreAdapter(Context context,
                               ArrayList<JSONObject> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.offline_store, null);
            holder = new ViewHolder();

            holder.areaView = (TextView) convertView
                    .findViewById(R.id.item_0);
            holder.shopNameView = (TextView) convertView
                    .findViewById(R.id.item_1);
            holder.shopAddressView = (TextView) convertView
                    .findViewById(R.id.item_2);
            holder.shopPhoneView = (TextView) convertView
                    .findViewById(R.id.item_3);
            holder.areaGroup = (LinearLayout) convertView
                    .findViewById(R.id.item_group1);
            holder.shopGroup = (LinearLayout) convertView
                    .findViewById(R.id.item_group2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = getItem(position);
        // Both groups' visibility is set in each branch because convertView may come from a row of
        // the other kind.
        if (item.optInt("type") == shopType) {
            holder.areaGroup.setVisibility(View.GONE);
            holder.shopGroup.setVisibility(View.VISIBLE);
            holder.shopNameView.setText(item.optString("name"));
            holder.shopAddressView.setText(item.optString("address"));
            String phone = item.optString("phone", "");
            // A blank phone hides the phone view. The else branch sets it visible again, because a
            // recycled view may have had it hidden.
            if (StringUtils.isBlank(phone)) {
                holder.shopPhoneView.setVisibility(View.GONE);
            } else {
                holder.shopPhoneView.setVisibility(View.VISIBLE);
                holder.shopPhoneView.setText(phone);
            }
            holder.shopGroup.setTag(item.optString("pid"));
            // The adapter's context must be an OfflineActivity; any other context makes this cast
            // throw ClassCastException on the first shop row.
            holder.shopGroup.setOnClickListener((OfflineActivity) getContext());
        } else {
            holder.areaGroup.setVisibility(View.VISIBLE);
            holder.shopGroup.setVisibility(View.GONE);
            holder.areaView.setText(item.optString("area"));
        }
        return convertView;
    }

    private class ViewHolder {

        TextView areaView;

        TextView shopNameView;
        TextView shopAddressView;
        TextView shopPhoneView;

        LinearLayout areaGroup;
        LinearLayout shopGroup;
    }
}
