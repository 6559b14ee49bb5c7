/*
 * Binds JSONObject friend rows to an avatar, a display name with a sex icon, a distance label and
 * a home province and city. getDisplayName picks the name shown, and measureTextWidth sizes the
 * distance label to fit its text.
 */
package com.iss.yimi.activity.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.model.ImContact;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.RoundImageView;

import java.util.List;

import org.json.JSONObject;

public class FriendAdapter extends ArrayAdapter<JSONObject> {

	private static class FriendViewHolder {
		RoundImageView avatar;
		TextView name;
		TextView distance;
		TextView home;
	}

	public FriendAdapter(Context cx, List<JSONObject> items) {
		super(cx, 0, items);
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.mine_friend_item, null);
			FriendViewHolder holder = new FriendViewHolder();
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.home = (TextView) convertView.findViewById(R.id.home);
			convertView.setTag(holder);
		}

		FriendViewHolder holder = (FriendViewHolder) convertView.getTag();
		final JSONObject item = getItem(position);

		// The placeholder is set before loading, so a recycled row does not keep the previous
		// avatar.
		holder.avatar.setImageResource(R.drawable.avatar_little);
		ImageLoader.getInstance().displayImage(getContext(), holder.avatar,
				item.optString("avatar"));
		String name = getDisplayName(item.optString("account"), item);
		holder.name.setText(name);
		Drawable sex_select = null;
		// A value of 1 selects the male icon and 2 the female one; any other value leaves the icon
		// null.
		int sex = item.optInt("sex");
		if (sex == 1) {
			sex_select = getContext().getResources().getDrawable(
					R.drawable.v4_user_man);
		} else if (sex == 2) {
			sex_select = getContext().getResources().getDrawable(
					R.drawable.v4_user_woman);
		}
		// 这一步必须要做,否则不会显示.
		if (sex_select != null) {
			sex_select.setBounds(0, 0, sex_select.getMinimumWidth(),
					sex_select.getMinimumHeight());
		}
		// Passing a null drawable clears any icon left on a recycled row.
		holder.name.setCompoundDrawables(null, null, sex_select, null);
		holder.distance.setText(item.optString("format_distance"));
		holder.home.setText(FormatDataUtils.joinProvinceCity(
				item.optString("home_province"), item.optString("home_city")));

		int w1 = getContext().getResources().getDimensionPixelSize(
				R.dimen.v3_padding_ten);
		// The width is the tight text width plus v3_padding_ten on each side. With 10px of padding
		// and 48px of text, the label becomes 68px wide. New LayoutParams replace the earlier
		// ones, so every bind resizes the label.
		int w = (w1 * 2) + measureTextWidth(holder.distance, item.optString("format_distance"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				w, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.distance.setLayoutParams(lp);
		return convertView;
	}

	/**
	 * Priority order: the roster name looked up by account in ContactManager when it differs from
	 * the account, then contact_name, then nick_name. If none of these applies, the account itself
	 * is returned.
	 */
	private String getDisplayName(String account, JSONObject json) {
		String name = account;
		ImContact imContact = (ImContact) ContactManager.getInstance().getContacts()
				.get(account);
		if (imContact != null && !imContact.getName().equals(account)) {
			name = imContact.getName();
		} else if (!StringUtils.isEmptyString(json.optString("contact_name", ""))) {
			name = json.optString("contact_name", "");
		} else if (!StringUtils.isEmptyString(json.optString("nick_name", ""))) {
			name = json.optString("nick_name", "");
		} else if (StringUtils.isEmptyString(json.optString("account", ""))) {
			name = json.optString("account", "");
		}
		return name;
	}
	
	public int measureTextWidth(TextView view, String text) {
		// getTextBounds gives the pixel bounds of the drawn glyphs using the view's own Paint, so
		// the width follows its current text size and typeface.
		Rect bounds = new Rect();
		Paint paint = view.getPaint();
		paint.getTextBounds(text, 0,
				text.length(), bounds);
		return bounds.width();
	}

}
