/*
 * Binds JSON records into rebate-style list rows, each showing time, company, job and total, plus
 * one sub-row per entry of the record's "flow_list". Each getView call either reuses the recycled
 * row or inflates a new one, and keeps its views in a holder stored as the row's tag. It then
 * refills the text and rebuilds every sub-row from scratch. Each sub-row's "status" decides which
 * button view appears, with what colour and text. Any shown button gets the hosting
 * FanxianActivity as its click listener and the entry's "flow_id" as its tag.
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
import com.iss.yimi.activity.work.util.StringLimiter;
import com.iss.yimi.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanxianAdapter extends ArrayAdapter<JSONObject> {

	public FanxianAdapter(Activity context,List<JSONObject> objects) {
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
			// Only a null convertView inflates a new row, so the holder below is created once per
			// inflated row and then reused through the tag on every later bind.
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_fanxian_item, null);
			// setting view holder
			FanxianViewHolder holder = new FanxianViewHolder();
			
			holder.time = (TextView) view.findViewById(R.id.fanxian_item_time);
			holder.companyName = (TextView) view.findViewById(R.id.qiye_name);
			holder.dispatchNick = (TextView) view.findViewById(R.id.dispatch_nick);
			holder.jobName = (TextView) view.findViewById(R.id.job_name);
			holder.headerNumber = (TextView) view.findViewById(R.id.fanli_header_number);
			holder.flowContainer = (LinearLayout) view.findViewById(R.id.item_container);
			
			
			// set tag
			view.setTag(holder);
		}
		
		// A fresh row and a recycled row both reach this point with the holder in their tag, so
		// the rest of the method never calls findViewById on the row itself.
		FanxianViewHolder holder = (FanxianViewHolder) view.getTag();
		
		JSONObject item = getItem(index);
		
		// optString yields "" for a missing key, so absent fields show blank text instead of
		// throwing.
		holder.time.setText(item.optString("show_time"));
		// The company name goes through StringLimiter.truncateByConfig with the "COMPANY_NAME" key
		// before anything is appended to it.
		String companyName = StringLimiter.truncateByConfig(item.optString("company_name"), "COMPANY_NAME");
		// A non-empty dispatch_nick is limited with the "RECRUITMENT_NAME" key and added in
		// parentheses. For example, company "A" and nick "B" show as "A(B)", and an empty nick
		// leaves just "A".
		if(!StringUtils.isEmptyString(item.optString("dispatch_nick"))){
			String dispatchName = StringLimiter.truncateByConfig(item.optString("dispatch_nick"), "RECRUITMENT_NAME");
			companyName = companyName+"("+dispatchName+")";
		}
		holder.companyName.setText(companyName);
		holder.jobName.setText(StringLimiter.truncateByConfig( item.optString("job_name"), "JOB_NAME"));
		holder.headerNumber.setText(item.optString("total"));
		
		
		// optJSONArray returns null when the key is missing or is not an array. Null and empty
		// both leave the sub-rows empty.
		JSONArray flowList = item.optJSONArray("flow_list");
		
		// remove all sub view;
		holder.flowContainer.removeAllViews();
		if (flowList != null && flowList.length() > 0) {
			
			int flowListSize = flowList.length();
			JSONObject currentObject;
			LinearLayout subView;
			TextView subButton;
			// j always equals i, so each sub-row is inserted at its own array position and the
			// rows keep the order of "flow_list".
			for (int i = 0, j = 0; i < flowListSize; i++, j++) {
				currentObject = flowList.optJSONObject(i);
				// Sub-rows are inflated anew on every bind after removeAllViews. Because of this,
				// no colour, text, visibility or listener carries over from an earlier use of a
				// recycled row.
				subView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mine_fanxian_item_sub, null);
				
				((TextView)subView.findViewById(R.id.item_money)).setText(currentObject.optString("amount"));
				((TextView)subView.findViewById(R.id.item_money_title)).setText(currentObject.optString("type"));
				((TextView)subView.findViewById(R.id.item_money_desc)).setText(currentObject.optString("explain"));
				subButton = null;
				
				// optInt returns 0 when "status" is missing or not numeric, so such an entry falls
				// into the status 0 branch, which greys both the button and the amount.
				int status = currentObject.optInt("status");
				
				// Statuses 1 and 0 use item_button_normal. Status 2 uses item_button_apply and
				// keeps that view's own text. Statuses 3 to 7 use item_button_normal_view, red for
				// 3 and 6 and black otherwise. Status 8 and any other value leave subButton null,
				// so that entry shows no button.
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
				
				
				// The cast needs the adapter's context to be a FanxianActivity; any other context
				// throws ClassCastException as soon as a button is bound.
				if (subButton != null) {
					subButton.setVisibility(View.VISIBLE);
					subButton.setOnClickListener((FanxianActivity)getContext());
					// The tag is the flow_id as a string, which is "" when the key is absent.
					subButton.setTag(currentObject.optString("flow_id"));
				}
				
				holder.flowContainer.addView(subView, j);
			}
			
		}
		
		
		return view;
	}

	/**
	 * Holds the views found once per inflated row. The fields are refreshed from each item on
	 * every bind.
	 */
	private class FanxianViewHolder{
		TextView time;
		TextView companyName;
		TextView dispatchNick;
		TextView jobName;
		TextView headerNumber;
		LinearLayout flowContainer;
	}
	
}
