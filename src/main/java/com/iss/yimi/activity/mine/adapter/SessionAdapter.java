package com.iss.yimi.activity.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.model.ImYimiUser;
import com.iss.yimi.db.model.Session;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImUserStore;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.ServiceAccountPrefs;
import com.iss.yimi.view.RoundImageView;

import java.util.List;

public class SessionAdapter extends ArrayAdapter<Session> {

	public SessionAdapter(Context context, List<Session> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SessionHolder holder;
		if (null == convertView) {
			holder = new SessionHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.msg_session_item, null);
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.im_session_avatar_icon);
			holder.unreadBadge = (TextView) convertView
					.findViewById(R.id.message_num);
			holder.sessionName = (TextView) convertView
					.findViewById(R.id.im_session_name);
			holder.lastMessage = (TextView) convertView
					.findViewById(R.id.im_session_msg);
			holder.messageTime = (TextView) convertView
					.findViewById(R.id.im_session_time);
			convertView.setTag(holder);
		} else {
			holder = (SessionHolder) convertView.getTag();
		}

		try {
			Session session = getItem(position);
			// Reset to the placeholder first so a recycled row does not keep the last avatar until
			// the loader finishes.
			holder.avatar.setImageResource(R.drawable.avatar_little);
			String headerImg = session.getHead();
			String groupName = ContactManager.getInstance().resolveDisplayName(
					getContext(), session.getGroup_name());
			// is_group 3, 4 and 5 take avatar and name from ServiceAccountPrefs; type 3 uses the
			// session's note name instead. Other values look the IM user up by group name and keep
			// the session's own head when no user is stored.
			if (session.getIs_group() == 3) {
				headerImg = ServiceAccountPrefs.getInstance().getKefuAvatar(
						getContext());
				groupName = session.getOpposite_note_name();
				holder.avatar
						.setImageResource(R.drawable.mine_contact_yimi_kefu);
			} else if (session.getIs_group() == 4) {
				headerImg = ServiceAccountPrefs.getInstance().getHuodongAvatar(
						getContext());
				groupName = ServiceAccountPrefs.getInstance().getHuodongNick(
						getContext());
				holder.avatar
						.setImageResource(R.drawable.mine_contact_yimi_huodong);
			} else if (session.getIs_group() == 5) {
				headerImg = ServiceAccountPrefs.getInstance().getWorkAvatar(
						getContext());
				groupName = ServiceAccountPrefs.getInstance().getWorkNick(
						getContext());
				holder.avatar
						.setImageResource(R.drawable.mine_contact_yimi_work);
			} else {
				ImYimiUser user = ImUserStore.getInstance().getUser(
						getContext(), session.getGroup_name());
				if (null != user) {
					headerImg = user.getAvatar();
				}
			}

			ImageLoader.getInstance().displayImage(getContext(), holder.avatar,
					headerImg);
			if (session.getUnread_num() > 0) {
				holder.unreadBadge.setVisibility(View.VISIBLE);
				// The badge is capped at 99: 150 unread shows "99".
				if (session.getUnread_num() <= 99) {
					holder.unreadBadge.setText(String.valueOf(session
							.getUnread_num()));
				} else {
					holder.unreadBadge.setText(String.valueOf(99));
				}
			} else {
				holder.unreadBadge.setVisibility(View.GONE);
			}
			holder.sessionName.setText(groupName);
			// Emoji codes are first turned into plain text, then rendered as HTML.
			String normal = EmojiParser.getInstance(getContext()).parseToNormal(
					session.getMessage());
			holder.lastMessage.setText(EmojiParser2
					.buildHtmlText(getContext(), normal));
			holder.messageTime.setText(FormatDataUtils
					.formatRelativeTime(session.getTimestamp()));
		} catch (Exception e) {
			notifyDataSetChanged();
		}

		return convertView;
	}

	private class SessionHolder {
		RoundImageView avatar;

		TextView unreadBadge;
		TextView sessionName;
		TextView lastMessage;
		TextView messageTime;
	}
}
