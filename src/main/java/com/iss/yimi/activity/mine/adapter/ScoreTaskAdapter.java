/*
 * Renders score tasks as rows with the task name, its score, a state icon and a finished-count
 * line. Views are inflated once per row and cached in a holder set as the tag. Each bind sets the
 * icon's visibility from "flag" and formats the count through the mine_score_finish_placeholder
 * string resource.
 */
package com.iss.yimi.activity.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;

import java.util.List;

import org.json.JSONObject;

public class ScoreTaskAdapter extends ArrayAdapter<JSONObject> {

	public ScoreTaskAdapter(Activity context,List<JSONObject> objects) {
		super(context, 0, objects);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_score_item, null);
			// setup viewholder
			ScoreTaskViewHolder holder = new ScoreTaskViewHolder();
			holder.name = (TextView) view.findViewById(R.id.task_name);
			holder.stateIcon = (ImageView) view.findViewById(R.id.task_state);
			holder.score = (TextView) view.findViewById(R.id.task_score);
			holder.finishText = (TextView) view.findViewById(R.id.task_finish);
			
			// set tag
			view.setTag(holder);
		}
		
		
		ScoreTaskViewHolder holder = (ScoreTaskViewHolder) view.getTag();
		
		JSONObject item = getItem(index);
		
		holder.name.setText(item.optString("obtain_name"));
		
		holder.score.setText(item.optString("obtain_score"));
		
		// Only flag 1 shows the icon; a missing key defaults to 0, and any other value hides it.
		// Both cases set visibility, so recycled rows are always reset.
		int flag = item.optInt("flag", 0);
		if (flag == 1) {
			holder.stateIcon.setVisibility(View.VISIBLE);
		}else {
			holder.stateIcon.setVisibility(View.GONE);
		}
		
		// The two values fill the resource's format arguments in order. For example,
		// finish_subtask "2" and subtask "5" pass "2" then "5". A missing key passes "0".
		holder.finishText.setText(getContext().getString(R.string.mine_score_finish_placeholder,  item.optString("finish_subtask", "0"), item.optString("subtask", "0")));
		return view;
	}
	
	private class ScoreTaskViewHolder{
		TextView name;
		TextView score;
		ImageView stateIcon;
		TextView finishText;
	}

}
