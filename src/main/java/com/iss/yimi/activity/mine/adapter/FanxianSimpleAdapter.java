/*
 * Fills the same rebate row and sub-row layouts as the fuller rebate adapter, but shows company
 * and job names exactly as received, with no length limiting and no dispatch suffix. getView
 * reuses or inflates a row, keeps its views in a holder set as the tag, and writes the record's
 * text fields. It then clears and rebuilds one sub-row per "flow_list" entry. Each entry's
 * "status" chooses the visible button, its colour and text, and shown buttons are wired to the
 * hosting FanxianActivity with the entry's "flow_id" as tag.
 */
package com.iss.yimi.activity.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.FanxianActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanxianSimpleAdapter extends ArrayAdapter<JSONObject> {

	public FanxianSimpleAdapter(Activity context,List<JSONObject> objects) {
		super(context, 0, objects);
		init();
	}

	private void init() {
		
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			// A new row is inflated only when no recycled view is passed in; the holder is built
			// once here and reached afterwards through the tag.
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_fanxian_item, null);
			// setting view holder
			FanxianSimpleViewHolder holder = new FanxianSimpleViewHolder();
			
			holder.time = (TextView) view.findViewById(R.id.fanxian_item_time);
			holder.companyName = (TextView) view.findViewById(R.id.qiye_name);
			holder.jobName = (TextView) view.findViewById(R.id.job_name);
			holder.headerNumber = (TextView) view.findViewById(R.id.fanli_header_number);
			holder.flowContainer = (LinearLayout) view.findViewById(R.id.item_container);
			

			// set tag
			view.setTag(holder);
		}
		
		// Every path reaches this line with a holder tagged on the row, whether it was just
		// created or recycled.
		FanxianSimpleViewHolder holder = (FanxianSimpleViewHolder) view.getTag();
		
		JSONObject item = getItem(index);
		
		holder.time.setText(item.optString("show_time"));
		// Unlike the sibling adapter, the name is set untruncated, and a missing key shows as an
		// empty string.
		holder.companyName.setText(item.optString("company_name"));
		holder.jobName.setText(item.optString("job_name"));
		holder.headerNumber.setText(item.optString("total"));
		
		JSONArray flowList = item.optJSONArray("flow_list");
		
		// optJSONArray returns null for a missing or non-array key. Null and empty both leave the
		// sub-rows empty.
		// remove all sub view;
		holder.flowContainer.removeAllViews();
		if (flowList != null && flowList.length() > 0) {
			
			int flowListSize = flowList.length();
			JSONObject currentObject;
			LinearLayout subView;
			TextView subButton;
			// The loop index j mirrors i, placing each sub-row at the same position it has in
			// "flow_list".
			for (int i = 0, j = 0; i < flowListSize; i++, j++) {
				currentObject = flowList.optJSONObject(i);
				// A fresh sub-row per entry on each bind means recycled rows never keep old button
				// colours, texts or listeners.
				subView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mine_fanxian_item_sub, null);
				
				((TextView)subView.findViewById(R.id.item_money)).setText(currentObject.optString("amount"));
				((TextView)subView.findViewById(R.id.item_money_title)).setText(currentObject.optString("type"));
				((TextView)subView.findViewById(R.id.item_money_desc)).setText(currentObject.optString("explain"));
				subButton = null;
				
				// A missing or non-numeric "status" reads as 0 and takes the deep-grey branch that
				// also greys the amount.
				int status = currentObject.optInt("status");
				
				// Statuses 1 and 0 show item_button_normal. Status 2 shows item_button_apply with
				// its layout text. Statuses 3 to 7 show item_button_normal_view in red for 3 and 6
				// and in black for the rest. Status 8 and unlisted values keep subButton null, so
				// no button is shown.
				if (status == 1) {
					subButton = (TextView) subView.findViewById(R.id.item_button_normal);
					subButton.setTextColor(parent.getContext().getResources().getColor(R.color.v5_fanxian_black));
					subButton.setText(currentObject.optString("status_content"));
				}else if (status == 2) {
					// apply
					subButton = (TextView) subView.findViewById(R.id.item_button_apply);
				}else if (status == 3) {
					subButton = (TextView) subView.findViewById(R.id.item_button_normal_view);
					subButton.setTextColor(parent.getContext().getResources().getColor(R.color.v5_fanxian_red));
					subButton.setText(currentObject.optString("status_content"));
				}else if (status == 4) {
					subButton = (TextView) subView.findViewById(R.id.item_button_normal_view);
					subButton.setTextColor(parent.getContext().getResources().getColor(R.color.v5_fanxian_black));
					subButton.setText(currentObject.optString("status_content"));
				}else if (status == 5) {
					subButton = (TextView) subView.findViewById(R.id.item_button_normal_view);
					subButton.setTextColor(parent.getContext().getResources().getColor(R.color.v5_fanxian_black));
					subButton.setText(currentObject.optString("status_content"));
				}else if (status == 6) {
					subButton = (TextView) subView.findViewById(R.id.item_button_normal_view);
					subButton.setTextColor(parent.getContext().getResources().getColor(R.color.v5_fanxian_red));
					subButton.setText(currentObject.optString("status_content"));
				}else if (status == 7) {
					subButton = (TextView) subView.findViewById(R.id.item_button_normal_view);
					// set text
					subButton.setText(currentObject.optString("status_content"));
					subButton.setTextColor(parent.getContext().getResources().getColor(R.color.v5_fanxian_black));
				}else if(status == 8){
				}else if (status == 0) {
					subButton = (TextView) subView.findViewById(R.id.item_button_normal);
					subButton.setTextColor(parent.getContext().getResources().getColor(R.color.v5_fanxian_gray_deep));
					subButton.setText(currentObject.optString("status_content"));
					((TextView) subView.findViewById(R.id.item_money)).setTextColor(parent.getContext().getResources().getColor(R.color.v5_fanxian_gray_deep));
				}
				
				
				// A button only becomes visible when a branch picked it. The cast requires a
				// FanxianActivity context, otherwise ClassCastException is thrown.
				if (subButton != null) {
					subButton.setVisibility(View.VISIBLE);
					subButton.setOnClickListener((FanxianActivity)getContext());
					// The click listener reads which entry was tapped from this tag, the "flow_id"
					// text or "" when absent.
					subButton.setTag(currentObject.optString("flow_id"));
				}
				
				holder.flowContainer.addView(subView, j);
			}
			
		}
		
		return view;
	}

	/**
	 * Caches the row's views once per inflated row, so each rebind only sets their content.
	 */
	private class FanxianSimpleViewHolder{
		TextView time;
		TextView companyName;
		TextView jobName;
		TextView headerNumber;
		LinearLayout flowContainer;
	}
}
