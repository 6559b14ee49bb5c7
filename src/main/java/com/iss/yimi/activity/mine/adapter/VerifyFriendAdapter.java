/*
 * Shows friend-verification records as rows with an avatar, display name, message, and either an
 * action button or a status text. The avatar and name come from the Verify record unless
 * ImUserStore holds a user for the record's group name with its domain stripped. In that case the
 * stored user's avatar and resolved name are used instead. The message type, together with whether
 * ContactManager already has the contact, chooses the row's state. A tap either asks the activity
 * to check its connection or sends an accept or add request. It then moves the record to type 101
 * or 103 and redraws the list.
 */
package com.iss.yimi.activity.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseImActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.activity.msg.model.ImYimiUser;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.util.ImUserStore;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.RoundImageView;

import java.util.List;

import org.a.a.aj;

public class VerifyFriendAdapter extends ArrayAdapter<Verify> {

	/**
	 * Used only to call checkConnection from the click handlers. The constructor's cast makes any
	 * Activity other than a BaseImActivity throw ClassCastException.
	 */
	private BaseImActivity activity = null;

	public VerifyFriendAdapter(Activity context, List<Verify> objects) {
		super(context, 0, objects);
		activity = (BaseImActivity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VerifyFriendHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.verify_friend_item, null);
			holder = new VerifyFriendHolder();
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.verify_friend_avatar);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.verify_friend_nick_name);
			holder.message = (TextView) convertView
					.findViewById(R.id.verify_friend_msg);
			holder.source = (TextView) convertView
					.findViewById(R.id.verify_friend_from);
			holder.agreeButton = (CircularButton) convertView
					.findViewById(R.id.verify_friend_agree);
			holder.state = (TextView) convertView
					.findViewById(R.id.verify_friend_state);
			convertView.setTag(holder);
		}

		holder = (VerifyFriendHolder) convertView.getTag();
		final Verify verify = getItem(position);

		String headerImg = verify.getHead();

		// The user store is queried with the stripped group name, while hasContact below receives
		// the full group name.
		String jid = ContactManager.getInstance().stripDomain(
				verify.getGroup_name());

		ImYimiUser user = ImUserStore.getInstance().getUser(getContext(), jid);
		String displayName = verify.getOpposite_note_name();
		if (null != user) {
			headerImg = user.getAvatar();
			displayName = resolveDisplayName(user);
		}

		// Resetting to the placeholder first keeps a recycled row from showing the previous
		// record's avatar while headerImg loads.
		holder.avatar.setImageResource(R.drawable.avatar_little);
		ImageLoader.getInstance().displayImage(getContext(), holder.avatar,
				headerImg);
		holder.nickName.setText(displayName);
		holder.message.setText(verify.getMessage());

		// 101: agreed, 100: waiting for agreement, 104/102: can add, 103: request sent
		int verifyState = verify.getMsg_type();
		// A contact already known to ContactManager counts as added whatever the type. For
		// example, a type 100 record for an existing contact shows the added text with no button.
		if (verifyState == 101
				|| ContactManager.getInstance()
						.hasContact(verify.getGroup_name())) {
			holder.agreeButton.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(getContext().getString(
					R.string.verify_friend_already_add));
		} else if (verifyState == 100) {
			holder.agreeButton.setVisibility(View.VISIBLE);
			holder.agreeButton.setText(getContext().getString(
					R.string.verify_friend_agreen));
			holder.state.setVisibility(View.GONE);
			// The listener captures this bind's final verify and is replaced on every bind.
			// Without that, a recycled button would act on an earlier record.
			holder.agreeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (XmppConnectionManager.getInstance()
							.isNeedReconnection()) {
						activity.checkConnection();
					} else {
						aj connection = XmppConnectionManager.getInstance()
								.getConnection(getContext());
						// When getConnection returns null, the tap does nothing and the record
						// stays at type 100.
						if (null != connection) {
							ContactManager.getInstance().acceptSubscription(
									getContext(), connection,
									verify.getGroup_name());
							// Changing msg_type in place and calling notifyDataSetChanged redraws
							// this row through the 101 branch, which hides the button.
							verify.setMsg_type(101);
							notifyDataSetChanged();
						}
					}
				}
			});
		} else if (verifyState == 104) {
			holder.agreeButton.setVisibility(View.VISIBLE);
			holder.agreeButton.setText(getContext().getString(
					R.string.verify_friend_add));
			holder.state.setVisibility(View.GONE);
			holder.agreeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (XmppConnectionManager.getInstance()
							.isNeedReconnection()) {
						activity.checkConnection();
					} else {
						aj connection = XmppConnectionManager.getInstance()
								.getConnection(getContext());
						if (null != connection) {
							ContactManager.getInstance().addRosterEntry(
									getContext(), connection,
									verify.getGroup_name());
							// Moving to 103 redraws the row as waiting with the button hidden, so
							// the add request is not sent twice from this row.
							verify.setMsg_type(103);
							notifyDataSetChanged();
						}
					}
				}
			});
		} else if (verifyState == 102) {
			holder.agreeButton.setVisibility(View.VISIBLE);
			holder.agreeButton.setText(getContext().getString(
					R.string.verify_friend_add));
			holder.state.setVisibility(View.GONE);
			holder.agreeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (XmppConnectionManager.getInstance()
							.isNeedReconnection()) {
						activity.checkConnection();
					} else {
						aj connection = XmppConnectionManager.getInstance()
								.getConnection(getContext());
						if (null != connection) {
							ContactManager.getInstance().addRosterEntry(
									getContext(), connection,
									verify.getGroup_name());
							verify.setMsg_type(103);
							notifyDataSetChanged();
						}
					}
				}
			});
		} else if (verifyState == 103) {
			holder.agreeButton.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(getContext().getString(
					R.string.verify_friend_waiting));
		}

		return convertView;
	}

	/**
	 * Returns the first of contact name, nick name and account that isEmptyString does not reject.
	 * It returns an empty string when the user is null or all three are empty.
	 */
	private String resolveDisplayName(ImYimiUser user) {
		if (null != user) {
			if (!StringUtils.isEmptyString(user.getContact_name())) {
				return user.getContact_name();
			}

			if (!StringUtils.isEmptyString(user.getNick_name())) {
				return user.getNick_name();
			}

			if (!StringUtils.isEmptyString(user.getAccount())) {
				return user.getAccount();
			}
		}

		return "";
	}

	private class VerifyFriendHolder {
		RoundImageView avatar;

		TextView nickName;
		TextView source;
		TextView message;

		TextView state;
		CircularButton agreeButton;
	}
}
