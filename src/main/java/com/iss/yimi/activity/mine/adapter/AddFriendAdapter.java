/*
 * Renders rows of people for the add-friend list and makes each row's button the next step of a
 * friend request over an XMPP connection. Each JSONObject row carries a "state" value that picks
 * the button's label, colour and click action. A click changes that value in place and calls
 * notifyDataSetChanged, so the row redraws in its new state. setContactsJson supplies names keyed
 * by mobile number; these replace the row's nick_name and become the remark of a new request.
 */
package com.iss.yimi.activity.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseImActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.RoundImageView;

import java.util.List;

import org.a.a.aj;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Values stored under STATE_KEY in each row; a missing key reads as STATE_NONE.
	 */
	public static final String STATE_KEY = "state";
	public static final int STATE_NONE = 0;// 加好友（联系人没有本人）
	public static final int STATE_WAITING = 1;// 等待验证
	public static final int STATE_ADDABLE = 2;// 加好友（联系人已经添加本人）
	public static final int STATE_ADDED = 3;// 已添加

	private static class AddFriendViewHolder {
		RoundImageView avatar;
		TextView nickName;
		TextView phone;
		CircularButton addButton;
	}

	BaseImActivity activity = null;

	public AddFriendAdapter(Context cx, List<JSONObject> items) {
		super(cx, 0, items);
		// The context must be a BaseImActivity or the cast fails; the activity is needed for
		// checkConnection.
		activity = (BaseImActivity) cx;
	}

	private JSONObject contactsJson = null;

	/**
	 * May be set after rows are shown; getView reads it on every bind, so it takes effect for rows
	 * drawn afterwards or after notifyDataSetChanged.
	 */
	public void setContactsJson(JSONObject json) {
		contactsJson = json;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.mine_add_friend_item, null);
			AddFriendViewHolder holder = new AddFriendViewHolder();
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.add_friend_avatar);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.add_friend_nick_name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.add_friend_phone);
			holder.addButton = (CircularButton) convertView
					.findViewById(R.id.add_friend_add);
			convertView.setTag(holder);
		}

		AddFriendViewHolder holder = (AddFriendViewHolder) convertView.getTag();
		final JSONObject item = getItem(position);

		// The placeholder is set before loading, so a recycled row does not show the previous
		// person's avatar in the meantime.
		holder.avatar.setImageResource(R.drawable.avatar_little);
		ImageLoader.getInstance().displayImage(getContext(), holder.avatar,
				item.optString("avatar"));

		String contactName = null;
		// The contact name for this row's mobile takes priority over nick_name; if both are empty,
		// the name line is hidden.
		if (contactsJson != null) {
			contactName = contactsJson.optString(
					item.optString("mobile", null));
		}

		String name;
		if (StringUtils.isEmptyString(contactName)) {
			name = item.optString("nick_name");
		} else {
			name = contactName;
		}

		if (!StringUtils.isEmptyString(name)) {
			holder.nickName.setText(name);
			holder.nickName.setVisibility(View.VISIBLE);
		} else {
			holder.nickName.setVisibility(View.GONE);
		}

		holder.phone.setText(item.optString("mobile"));

		// WAITING and ADDED give disabled grey buttons. ADDABLE accepts the other side's
		// subscription. NONE and any other value send a new friend request.
		if (item.optInt(STATE_KEY, STATE_NONE) == STATE_WAITING) {
			holder.addButton.setEnabled(false);
			holder.addButton.setText(getContext().getString(
					R.string.verify_friend_waiting));
			holder.addButton.setBackgroundColor(getContext().getResources()
					.getColor(R.color.v3_prompt));
		} else if (item.optInt(STATE_KEY, STATE_NONE) == STATE_ADDED) {
			holder.addButton.setEnabled(false);
			holder.addButton.setText(getContext().getString(
					R.string.verify_friend_already_add));
			holder.addButton.setBackgroundColor(getContext().getResources()
					.getColor(R.color.v3_prompt));
		} else if (item.optInt(STATE_KEY, STATE_NONE) == STATE_ADDABLE) {
			holder.addButton.setEnabled(true);
			holder.addButton.setText(getContext().getString(
					R.string.verify_friend_add));
			holder.addButton.setBackgroundColor(getContext().getResources()
					.getColor(R.color.v3_green));
			holder.addButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Every click first checks the connection. If it needs reconnecting,
							// only checkConnection runs and the state stays unchanged, so the user
							// has to click again.
							if (XmppConnectionManager.getInstance()
									.isNeedReconnection()) {
								activity.checkConnection();
							} else {
								if (UserManager.getInstance().hasLoginInfo(
										getContext())) {
									aj connection = XmppConnectionManager
											.getInstance().getConnection(
													getContext());
									// With a null connection nothing happens and the row stays
									// ADDABLE.
									if (connection != null) {
										ContactManager.getInstance()
												.acceptSubscription(
														getContext(),
														connection,
														item.optString("group_name"));

										try {
											// Marking the row ADDED locally lets it redraw as a
											// disabled button right away.
											item.put(STATE_KEY, STATE_ADDED);
										} catch (JSONException e) {

											e.printStackTrace();
										}
										notifyDataSetChanged();
									}
								} else {
									Intent intent = new Intent();
									intent.setClass(getContext(),
											LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getContext().startActivity(intent);
								}

							}
						}
					});
		} else {
			holder.addButton.setEnabled(true);
			holder.addButton.setText(getContext().getString(
					R.string.verify_friend_add));
			holder.addButton.setBackgroundColor(getContext().getResources()
					.getColor(R.color.v3_green));

			// The contact name, which may be null or empty, is captured for the click and sent as
			// the request's remark.
			final String remark = contactName;

			holder.addButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (XmppConnectionManager.getInstance()
							.isNeedReconnection()) {
						activity.checkConnection();
					} else {
						if (UserManager.getInstance().hasLoginInfo(getContext())) {
							ContactManager
									.getInstance()
									.addFriend(getContext(),
											item.optString("account"), remark);

							try {
								// The row switches to WAITING, so the disabled waiting button
								// replaces the add button at once.
								item.put(STATE_KEY, STATE_WAITING);
							} catch (JSONException e) {

								e.printStackTrace();
							}
							notifyDataSetChanged();
						} else {
							Intent intent = new Intent();
							intent.setClass(getContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}

					}

				}
			});
		}

		return convertView;
	}

}
