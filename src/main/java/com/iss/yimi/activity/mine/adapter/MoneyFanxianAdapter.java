/*
 * Renders JSON records as advance-rebate rows: time, company with an optional dispatch name, job
 * and total, plus one sub-row per "flow_list" entry showing amount and requirement. getView reuses
 * or inflates the row and caches its views in a tagged holder. It then rebuilds the sub-rows,
 * picking one of two status buttons by "advance_status". Each sub-row's whole column is made
 * clickable for the hosting MoneyFanxianListActivity and tagged with the entry's full JSON text.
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
import com.iss.yimi.activity.mine.MoneyFanxianListActivity;
import com.iss.yimi.activity.work.util.StringLimiter;
import com.iss.yimi.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyFanxianAdapter extends ArrayAdapter<JSONObject> {

	public MoneyFanxianAdapter(Activity context,List<JSONObject> objects) {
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
		
		JSONObject item = getItem(index);
		
		if (view == null) {
			// Rows are inflated only when none is recycled; the holder created here is kept in the
			// tag for later binds.
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_money_fanxian_item, null);
			// setting view holder
			MoneyFanxianViewHolder holder = new MoneyFanxianViewHolder();
			
			holder.time = (TextView) view.findViewById(R.id.fanxian_item_time);
			holder.companyName = (TextView) view.findViewById(R.id.qiye_name);
			holder.dispatchName = (TextView) view.findViewById(R.id.dispatch_nick);
			holder.jobName = (TextView) view.findViewById(R.id.job_name);
			holder.headerNumber = (TextView) view.findViewById(R.id.fanli_header_number);
			holder.flowContainer = (LinearLayout) view.findViewById(R.id.item_container);
			
			
			// set tag
			view.setTag(holder);
		}
		
		MoneyFanxianViewHolder holder = (MoneyFanxianViewHolder) view.getTag();
		
		holder.time.setText(item.optString("show_time"));
		// The company name is limited with the "COMPANY_NAME" config key before any dispatch
		// suffix is added.
		String companyName = StringLimiter.truncateByConfig(item.optString("company_name"), "COMPANY_NAME");
		// This adapter reads "dispatch_name". A non-empty value is limited with "RECRUITMENT_NAME"
		// and appended in parentheses, so "A" and "B" give "A(B)".
		if(!StringUtils.isEmptyString(item.optString("dispatch_name"))){
			String dispatchName = StringLimiter.truncateByConfig(item.optString("dispatch_name"), "RECRUITMENT_NAME");
			companyName = companyName+"("+dispatchName+")";
		}
		holder.companyName.setText(companyName);
		holder.jobName.setText(StringLimiter.truncateByConfig( item.optString("job_name"), "JOB_NAME"));
		holder.headerNumber.setText(item.optString("total"));
		
		
		JSONArray flowList = item.optJSONArray("flow_list");
		
		// Null or empty "flow_list" leaves the sub-rows empty.
		// remove all sub view;
		holder.flowContainer.removeAllViews();
		if (flowList != null && flowList.length() > 0) {
			
			int flowListSize = flowList.length();
			JSONObject currentObject;
			LinearLayout subView;
			TextView subButton;
			// j tracks i, so sub-rows are added in array order.
			for (int i = 0, j = 0; i < flowListSize; i++, j++) {
				currentObject = flowList.optJSONObject(i);
				// Each entry gets a newly inflated sub-row, and the container was emptied just
				// above, so nothing from a recycled row survives.
				subView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mine_money_fanxian_item_sub, null);
				
				((TextView)subView.findViewById(R.id.item_money)).setText(currentObject.optString("amount"));
				((TextView)subView.findViewById(R.id.item_desc)).setText(currentObject.optString("require"));
				subButton = null;
				
				// A missing or non-numeric "advance_status" reads as 0, which takes the
				// item_button_normal_1 branch.
				int advance_status = currentObject.optInt("advance_status");
				
				// Only value 3 shows item_button_normal_2; every other value shows
				// item_button_normal_1. Both show "status_content".
				if (advance_status == 3 ) {
					subButton = (TextView) subView.findViewById(R.id.item_button_normal_2);
					subButton.setText(currentObject.optString("status_content"));
				}else{
					subButton = (TextView) subView.findViewById(R.id.item_button_normal_1);
					subButton.setText(currentObject.optString("status_content"));
				}

				
				// Both branches assign a button, so every entry becomes visible and clickable
				// here.
				if (subButton != null) {
					subButton.setVisibility(View.VISIBLE);
					
					// the whole row is clickable and carries the flow entry as JSON text
					View subView_column = subView.findViewById(R.id.item_column);
					// The cast requires the context to be a MoneyFanxianListActivity, otherwise
					// ClassCastException is thrown.
					subView_column.setOnClickListener((MoneyFanxianListActivity)getContext());
					// toString gives compact JSON text, which a handler can parse back with new
					// JSONObject.
					subView_column.setTag(currentObject.toString());
				}
				
				holder.flowContainer.addView(subView, j);
			}
			
		}
		
		
		return view;
	}

	private class MoneyFanxianViewHolder{
		TextView time;
		TextView companyName;
		TextView dispatchName;
		TextView jobName;
		TextView headerNumber;
		LinearLayout flowContainer;
	}
	
}
