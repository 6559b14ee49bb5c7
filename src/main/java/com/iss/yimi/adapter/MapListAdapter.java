/*
 * Adapter that shows a list of maps as name rows and puts a tick on the row whose "id" equals
 * currentId. Each row reads the "name" entry as a String, and recycled rows reuse views through a
 * ViewHolder stored as the tag.
 */
package com.iss.yimi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class MapListAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private String currentId;

	public MapListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, 0, list);
	}

	public MapListAdapter(Context context, List<HashMap<String, Object>> list,
			String currentId) {
		super(context, 0, list);
		this.currentId = currentId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when there is no recycled view; otherwise the tagged holder
		// is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_simple_item, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.text);
			viewHolder.selectIcon = (ImageView) convertView
					.findViewById(R.id.select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
		viewHolder.nameView.setText((String)item.get("name"));
		// equals compares the String currentId with the map's Object value, so an id stored as
		// Integer 5 never matches "5". An empty currentId hides every tick.
		if (StringUtils.isEmptyString(currentId)||!currentId.equals(item.get("id"))) {
			viewHolder.selectIcon.setVisibility(View.GONE);
		} else {
			viewHolder.selectIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView nameView;
		private ImageView selectIcon;
	}
}
