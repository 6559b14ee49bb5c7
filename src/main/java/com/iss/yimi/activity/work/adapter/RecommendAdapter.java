/*
 * Binds JSON recommendation records to list rows, reusing each row's views through a holder kept
 * in the view tag. Each row shows the record's name, mobile, explain and status_content text, and
 * the status line gets a trailing arrow icon only when show_detail equals 1.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendAdapter extends ArrayAdapter<JSONObject> {

    private LinearLayout.LayoutParams itemParams = null;
    private int selectedPosition = -1;

    /**
     * The layout resource passed up is 0 because getView inflates its own row layout.
     */
    public RecommendAdapter(Context context, ArrayList<JSONObject> arrayList) {
        super(context, 0, arrayList);
    }

    public void resetPosition() {
        selectedPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // four text views are cached in a holder; recycled rows get that holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout
                    .v6_work_tuijian_item, null);
            viewHolder = new RecommendViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tuijian_name);
            viewHolder.mobileView = (TextView) convertView.findViewById(R.id.tuijian_mobile);
            viewHolder.reasonView = (TextView) convertView.findViewById(R.id.tuijian_reson);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tuijian_result);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendViewHolder) convertView.getTag();
        }
        JSONObject item = getItem(position);
        item.optInt("status");
        // A missing or non-numeric show_detail reads as 0, so only an explicit 1 adds the icon.
        boolean isHasDetail = (item.optInt("show_detail",0) == 1);
        viewHolder.nameView.setText(item.optString("name"));
        viewHolder.mobileView.setText(item.optString("mobile"));
        viewHolder.reasonView.setText(item.optString("explain"));
        viewHolder.statusView.setText(item.optString("status_content"));
        if (!isHasDetail) {
            viewHolder.statusView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable sres = getContext().getResources().getDrawable(R.drawable.enter);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first; the other branch clears an icon a recycled row may still
            // carry.
            sres.setBounds(0, 0, sres.getMinimumWidth(), sres.getMinimumHeight());
            viewHolder.statusView.setCompoundDrawables(null, null, sres, null);
        }
        return convertView;
    }

    private class RecommendViewHolder {
        TextView nameView;
        TextView mobileView;
        TextView reasonView;
        TextView statusView;
    }
}
