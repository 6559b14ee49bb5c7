/*
 * Lists wallet entries as rows showing name, amount and creation time. Each row view is its own
 * click target, with the hosting WalletDetailActivity as listener. The holder kept in the row's
 * tag also carries the item currently bound to that row, so the record behind a clicked row can be
 * read from the view's tag.
 */
package com.iss.yimi.activity.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.WalletDetailActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的钱包.
 */
public class WalletDetailAdapter extends ArrayAdapter<JSONObject> {

	public WalletDetailAdapter(Activity context,List<JSONObject> objects) {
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
			// A row is inflated and its views looked up only when no recycled view is passed in.
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_wallet_detail_item, null);
			// setup viewholder
			WalletDetailViewHolder holder = new WalletDetailViewHolder();
			holder.name = (TextView) view.findViewById(R.id.red_name);
			holder.money = (TextView) view.findViewById(R.id.red_money);
			holder.time = (TextView) view.findViewById(R.id.red_time);
			
			// set tag
			view.setTag(holder);
		}
		
		WalletDetailViewHolder holder = (WalletDetailViewHolder) view.getTag();
		
		JSONObject item = getItem(index);
		// The cast requires the adapter's context to be a WalletDetailActivity, otherwise
		// ClassCastException is thrown.
		view.setOnClickListener((WalletDetailActivity) getContext());
		// the holder keeps the row's item for the click handler
		holder.item = item;
		holder.name.setText(item.optString("name"));
		holder.money.setText(item.optString("amount"));
		holder.time.setText(item.optString("create_time"));
		
		return view;
	}
	
	/**
	 * Public and static with a public item field, so code outside this adapter can read the bound
	 * record from a row's tag.
	 */
	public static class WalletDetailViewHolder{
		TextView name;
		TextView money;
		TextView time;
		public JSONObject item;
	}

}
