/*
 * Binds punch records into rows that show one of two view groups, depending on the record's
 * "type". Type 1 shows the company name in the first group. Any other type shows check date, time
 * and address in the second group. The second group is made clickable through the hosting context,
 * cast to View.OnClickListener, and carries the record's JSON text as its tag. Views are inflated
 * once per row and reached later through a holder stored as the tag.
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

public class PunchAdapter extends ArrayAdapter<JSONObject> {

	public PunchAdapter(Activity context,List<JSONObject> objects) {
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
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_money_punch2, null);
			// setup viewholder
			PunchViewHolder holder = new PunchViewHolder();
			holder.name = (TextView) view.findViewById(R.id.money_item_name);
			holder.checkDate = (TextView) view.findViewById(R.id.moeney_item_amount);
			holder.checkTime = (TextView) view.findViewById(R.id.moeney_item_reason);
			holder.checkAddress = (TextView) view.findViewById(R.id.moeney_item_address);
			
			holder.groupOne = (ViewGroup) view.findViewById(R.id.item_group1);
			holder.groupTwo = (ViewGroup) view.findViewById(R.id.item_group2);
			
			// set tag
			view.setTag(holder);
		}
		
		
		PunchViewHolder holder = (PunchViewHolder) view.getTag();
		
		JSONObject item = getItem(index);
		
		// optInt returns 0 for a missing "type", so such a record takes the check-in branch.
		if (item.optInt("type") ==  1) {
			holder.name.setText(item.optString("company"));
			// Both branches set the visibility of both groups, so a recycled row never keeps the
			// group layout of its previous record.
			holder.groupOne.setVisibility(View.VISIBLE);
			holder.groupTwo.setVisibility(View.GONE);
		}else {
			holder.groupOne.setVisibility(View.GONE);
			holder.groupTwo.setVisibility(View.VISIBLE);
			
			holder.checkDate.setText(item.optString("check_date"));
			holder.checkTime.setText(item.optString("check_time"));
			holder.checkAddress.setText(item.optString("check_address"));
			// The whole record is stored as JSON text, which the click handler can parse back.
			holder.groupTwo.setTag(item.toString());
			// The hosting context must implement View.OnClickListener, or this cast throws
			// ClassCastException.
			holder.groupTwo.setOnClickListener((View.OnClickListener) getContext());
		}
		
		return view;
	}
	
	/**
	 * name belongs to groupOne and the check fields to groupTwo; only the fields of the visible
	 * group are refreshed on each bind.
	 */
	private class PunchViewHolder{
		TextView name;
		
		ViewGroup groupOne;
		ViewGroup groupTwo;
		
		TextView checkDate;
		TextView checkTime;
		TextView checkAddress;
	}

}
