/*
 * Shows talk updates stored as raw JSONObjects: an avatar, a nickname with an optional badge, a
 * comment, a relative time and the talk content. The comment and the content both go through the
 * same chain — trim, ContactFilter.filter, EmojiParser.parse, an EmojiParser2 formatter, then
 * EmojiManager.getEmojiText at emojiSize pixels. The constructor initialises EmojiManager and
 * reads the emoji size, so both are ready before any row is bound.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.activity.service.utils.ContactFilter;

import java.util.ArrayList;

import org.json.JSONObject;

public class TalkUpdateAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * The default of 60 is replaced in the constructor by the v3_emoji_width_height dimension in
	 * pixels.
	 */
	private int emojiSize = 60;

	public TalkUpdateAdapter(Context context, ArrayList<JSONObject> data) {
		super(context, 0, data);
		// EmojiManager is initialised here with the application context, before getView first
		// calls getEmojiText.
		EmojiManager.getInstance().init(getContext().getApplicationContext());
		emojiSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.v3_emoji_width_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TalkViewHolder holder;

		if (convertView == null) {
			holder = new TalkViewHolder();
			convertView = (LayoutInflater.from(getContext()).inflate(
					R.layout.micun_talk_update_item, null));
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.talk = (TextView) convertView.findViewById(R.id.talk);
			convertView.setTag(holder);
		} else {
			holder = (TalkViewHolder) convertView.getTag();
		}

		JSONObject jo = getItem(position);
		String nick = jo.optString("nick_name");

		SpannableStringBuilder ssb = new SpannableStringBuilder(nick);
		// When grade_type is "1", two spaces are appended and the badge image covers only the last
		// one, leaving one plain space after the nickname.
		if ("1".equals(jo.optString("grade_type"))) {
			ssb.append("  ");
			Drawable d = getContext().getResources().getDrawable(
					R.drawable.ic_v);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), ssb.length() - 1, ssb.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		ImageLoader.getInstance().displayImage(getContext(), holder.avatar,
				jo.optString("head_portrait"));
		holder.nick.setText(ssb);
		// The comment is trimmed before filtering, then emoji-parsed and formatted with
		// formatTalkComment; the content below follows the same steps but uses formatTalkContent.
		String text = ContactFilter.filter(jo.optString("comment").trim());
		text = EmojiParser.getInstance(getContext()).parse(text);
		holder.comment.setText(EmojiManager.getInstance().getEmojiText(getContext(), EmojiParser2.formatTalkComment(getContext(), text),emojiSize));
		// The show_date string is passed to FormatDataUtils.timeAgoMs, and its result is shown as
		// the time.
		holder.time.setText(FormatDataUtils.timeAgoMs(jo.optString("show_date")));
        text = ContactFilter.filter(jo.optString("content").trim());
        text = EmojiParser.getInstance(getContext()).parse(text);
        holder.talk.setText(EmojiManager.getInstance().getEmojiText(getContext(), EmojiParser2
                .formatTalkContent(getContext(), text),emojiSize));

		return convertView;
	}

	/**
	 * Cached through the view tag so the five views are looked up only when a row is inflated.
	 */
	private class TalkViewHolder {
		ImageView avatar;
		TextView nick;
		TextView comment;
		TextView time;
		TextView talk;
	}
}
