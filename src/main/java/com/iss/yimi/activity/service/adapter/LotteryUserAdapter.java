/*
 * Feeds a looping list of winners. With more than six users, getCount reports Integer.MAX_VALUE
 * and positions wrap onto the list by modulo, so the list can keep scrolling. Each row shows the
 * prize name and the URL-decoded nickname, cut to eight characters, or a masked mobile when the
 * nickname is empty.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class LotteryUserAdapter extends ArrayAdapter {

    private final int loopThreshold = 6;
    private ArrayList<JSONObject> users = null;

    @Override
    public Object getItem(int i) {
        return getUserAt(i);
    }

    public LotteryUserAdapter(Context context, ArrayList<JSONObject> objects) {
        super(context, 0, objects);
        users = objects;
    }

    @Override
    public int getCount() {
        // With 7 users the count is Integer.MAX_VALUE; with 6 or fewer it is the real size, so
        // short lists do not repeat.
        return super.getCount() > loopThreshold ? Integer.MAX_VALUE : super.getCount();
    }

    public JSONObject getUserAt(int position) {
        try {
            // Position 15 with 7 users maps to index 15 % 7 = 1. A null or empty list yields null,
            // and getView then leaves the row as it was.
            return users == null || users.size() == 0 ? null : users.get(position % users.size());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private class UserViewHolder {
        TextView nameView;
        TextView lotteryView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder = null;
        if (convertView == null) {
            holder = new UserViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.lottery_user_item, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.name);
            holder.lotteryView = (TextView) convertView.findViewById(R.id.lottery);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        JSONObject user = getUserAt(position);
        if (user != null) {
            String name = URLDecoder.decode(user.optString("nick_name"));
            name = truncateNick(name);

            if (StringUtils.isEmptyString(name))
                name = maskMobile(user.optString("mobile"));
            holder.nameView.setText(name);
            holder.lotteryView.setText(user.optString("trophy_name"));
        }
        return convertView;
    }

    private String maskMobile(String mobile) {
        // Keeps the first three and last four characters, so "12345678901" becomes "123****8901".
        // Strings shorter than six are returned as they are.
        if (mobile.length() >= 6) {
            return new StringBuffer().append(mobile.substring(0, 3)).append("****").append(mobile.substring(mobile.length() - 4)).toString();
        } else {
            return mobile;
        }
    }

    private String truncateNick(String nick) {
        // A nickname longer than eight characters keeps its first eight, followed by "...".
        if (nick.length() > 8)
            return nick.substring(0, 8) + "...";
        else
            return nick;
    }
}
