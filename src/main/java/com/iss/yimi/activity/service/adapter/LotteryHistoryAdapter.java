/*
 * Shows a prize draw history with one row per JSON object: prize name, draw date and a state text
 * picked from prize_status. Only rows with status 1 get an arrow, green state text and a click
 * handler. That handler passes the row's object to the OnGetLotteryListener set through
 * setGoToLottery.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class LotteryHistoryAdapter extends ArrayAdapter<JSONObject> {
    private OnGetLotteryListener listener = null;

    public LotteryHistoryAdapter(Context context, ArrayList<JSONObject> objects) {
        super(context, 0, objects);
    }

    private class LotteryViewHolder {
        TextView lotteryName;
        TextView lotteryDate;
        ImageView arrowView;
        TextView stateView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LotteryViewHolder holder = null;
        if (convertView == null) {
            holder = new LotteryViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.lottery_history_item, null);
            holder.lotteryName = (TextView) convertView
                    .findViewById(R.id.lottery_name);
            holder.lotteryDate = (TextView) convertView
                    .findViewById(R.id.lottery_date);
            holder.arrowView = (ImageView)convertView.findViewById(R.id.arrow_right);
            holder.stateView = (TextView)convertView.findViewById(R.id.prize_lottery_state);
            convertView.setTag(holder);
        } else {
            holder = (LotteryViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the arrow, color and click listener are reset before binding.
        // Without this, a row reused from a status-1 item would stay clickable and green.
        holder.arrowView.setVisibility(View.GONE);
        holder.stateView.setTextColor(getContext().getResources().getColor(R.color.v3_prompt));
        convertView.setOnClickListener(null);
        final JSONObject item = getItem(position);
        holder.lotteryName.setText(item.optString("trophy_name"));
        holder.lotteryDate.setText(item.optString("l_date"));

        // Status 1 is claimable, and 2, 3, 4 and 99 each map to a fixed string resource. Any other
        // value, including a missing field read as 0 by optInt, leaves the state blank.
        switch (item.optInt("prize_status")){
            case 1:
                // 领奖
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.stateView.setText(getContext().getString(R.string.prize_get_lottery));
                holder.stateView.setTextColor(getContext().getResources().getColor(R.color.v3_green));
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after the row was bound
                        // still receives the click. With none set, the tap does nothing.
                        if (listener != null)
                            listener.gotoGetLottery(item);
                        
                    }
                });
                break;
            case 2:
                holder.stateView.setText(getContext().getString(R.string.prize_status_already_get));
                break;
            case 3:
                holder.stateView.setText(getContext().getString(R.string.prize_status_already_overdue));
                break;
            case 4:
                holder.stateView.setText(getContext().getString(R.string.prize_status_nullity));
                break;
            case 99:
                holder.stateView.setText(getContext().getString(R.string.prize_status_progress));
                break;
            default:
                holder.stateView.setText("");
                break;
        }

        return convertView;
    }

    /**
     * Called when a claimable row is tapped, with that row's JSON object.
     */
    public interface OnGetLotteryListener {
        void gotoGetLottery(JSONObject lottery);
    }

    public OnGetLotteryListener getListener() {
        return listener;
    }

    public void setGoToLottery(OnGetLotteryListener listener) {
        this.listener = listener;
    }
}
