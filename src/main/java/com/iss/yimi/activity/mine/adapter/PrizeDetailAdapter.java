/*
 * Shows prize records as rows with time, name and mobile, plus one sub-row per entry of the
 * record's "amount_list". getView reuses or inflates the row with its views cached in a tagged
 * holder, then rebuilds all sub-rows. Each sub-row's "show_detail" decides whether its button
 * shows an arrow drawable and whether it is wired to the hosting PrizeDetailListActivity. A wired
 * button is tagged with the entry object after the parent's name and creation time are copied into
 * it.
 */
package com.iss.yimi.activity.mine.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.PrizeDetailListActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeDetailAdapter extends ArrayAdapter<JSONObject> {

	public PrizeDetailAdapter(Activity context,List<JSONObject> objects) {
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
			// Inflation and the holder setup happen only for a new row; recycled rows keep their
			// holder in the tag.
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_prize_item, null);
			// setting view holder
			PrizeDetailViewHolder holder = new PrizeDetailViewHolder();
			
			holder.time = (TextView) view.findViewById(R.id.prize_item_time);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.mobile = (TextView) view.findViewById(R.id.mobile);
			holder.flowContainer = (LinearLayout) view.findViewById(R.id.item_container);
			

			// set tag
			view.setTag(holder);
		}
		
		PrizeDetailViewHolder holder = (PrizeDetailViewHolder) view.getTag();
		
		JSONObject item = getItem(index);
		
		holder.time.setText(item.optString("show_time"));
		holder.name.setText(item.optString("name"));
		holder.mobile.setText(item.optString("mobile"));
		
		JSONArray flowList = item.optJSONArray("amount_list");
		
		// remove all sub view;
		holder.flowContainer.removeAllViews();
		// A missing or non-array "amount_list" makes optJSONArray return null, and that case and
		// an empty array both leave the container empty.
		if (flowList != null && flowList.length() > 0) {
			
			int flowListSize = flowList.length();
			JSONObject currentObject;
			LinearLayout subView;
			TextView subButton;
			for (int i = 0, j = 0; i < flowListSize; i++, j++) {
				currentObject = flowList.optJSONObject(i);
				// Sub-rows are inflated fresh per bind, so drawables and listeners set below never
				// leak between records.
				subView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mine_prize_item_sub, null);
				
				((TextView)subView.findViewById(R.id.item_money)).setText(currentObject.optString("amount"));
				((TextView)subView.findViewById(R.id.item_money_title)).setText(currentObject.optString("name"));
				((TextView)subView.findViewById(R.id.item_money_desc)).setText(currentObject.optString("explain"));
				int showDetail = currentObject.optInt("show_detail");//是否显示详情按钮0:不显示 1:显示

				subButton = (TextView) subView.findViewById(R.id.item_button_normal_view);
				subButton.setText(currentObject.optString("status_content"));
				// When show_detail is 0 any compound drawables are cleared; a missing key also
				// reads as 0.
				if(showDetail == 0){//0:不显示
					subButton.setCompoundDrawables(null, null, null, null);
				}else{
					// setCompoundDrawables draws with the drawable's current bounds, so they are
					// set here to its minimum width and height first.
					Drawable dra = getContext().getResources().getDrawable(R.drawable.v4_micun_new_message_left_arror);
					dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
					subButton.setCompoundDrawables(null, null, dra,  null);
				}
				if(subButton != null){
					subButton.setVisibility(View.VISIBLE);
					// Only 1 attaches the listener and tag. Any other non-zero value, such as 2,
					// shows the arrow but leaves the button unclickable.
					if(showDetail == 1){
						subButton.setOnClickListener((PrizeDetailListActivity)getContext());
						try {
							// putOpt writes into the entry object held inside the adapter's data,
							// so these keys stay on it and are overwritten with the same values on
							// each rebind.
							currentObject.putOpt("user_name", item.optString("name"));
							currentObject.putOpt("create_time", item.optString("create_time"));
						} catch (JSONException e) {
						}
						// The tag is the JSONObject itself rather than its text, so the handler
						// receives the entry along with the copied name and create_time.
						subButton.setTag(currentObject);
					}
				}
				holder.flowContainer.addView(subView, j);
			}
		}
		
		
		return view;
	}

	private class PrizeDetailViewHolder{
		TextView time;
		TextView name;
		TextView mobile;
		LinearLayout flowContainer;
	}
}
