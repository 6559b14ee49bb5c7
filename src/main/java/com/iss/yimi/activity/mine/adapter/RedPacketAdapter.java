/*
 * Shows each JSON record as a row with its name, amount and creation time. getView inflates a row
 * only when none is recycled and keeps the three text views in a holder set as the tag. Every bind
 * then rewrites all three texts, so nothing is left over from the row's earlier record.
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

public class RedPacketAdapter extends ArrayAdapter<JSONObject> {

	public RedPacketAdapter(Activity context,List<JSONObject> objects) {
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
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_red_item, null);
			// setup viewholder
			RedPacketViewHolder holder = new RedPacketViewHolder();
			holder.name = (TextView) view.findViewById(R.id.red_name);
			holder.money = (TextView) view.findViewById(R.id.red_money);
			holder.time = (TextView) view.findViewById(R.id.red_time);
			
			// set tag
			view.setTag(holder);
		}
		
		
		RedPacketViewHolder holder = (RedPacketViewHolder) view.getTag();
		
		JSONObject item = getItem(index);
		
		// optString returns "" for missing keys, so absent values leave the field blank instead of
		// failing.
		holder.name.setText(item.optString("name"));
		holder.money.setText(item.optString("amount"));
		holder.time.setText(item.optString("create_time"));
		
		return view;
	}
	
	/**
	 * Found once per inflated row and reached through the row's tag afterwards.
	 */
	private class RedPacketViewHolder{
		TextView name;
		TextView money;
		TextView time;
	}

}
