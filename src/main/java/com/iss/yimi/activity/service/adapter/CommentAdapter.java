/*
 * Renders each Comment as one rich-text line in a TextView: the commenter's name, an optional
 * badge icon, an optional " 回复 " reply target with its own badge, a green full-width colon, then
 * the emoji-formatted content. getView recycles rows through a view holder and hands all text
 * building to buildCommentText. Name spans report taps to the account listener and the content
 * span reports to the item listener. Both listeners are optional and are read only when a tap
 * happens, so they can be set after rows are bound.
 */
package com.iss.yimi.activity.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.view.MicunCommentView;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.StringUtils;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment> {

	/**
	 * Both listeners stay null until set; each span's onClick checks for null, so a tap does
	 * nothing when no listener is registered.
	 */
	private MicunCommentView.ItemClickListener itemClickListener = null;
	private MicunCommentView.AccountClickListener accountClickListener = null;

	/**
	 * Scratch fields that buildCommentText rewrites on every call; nothing in them carries over
	 * from one row to the next.
	 */
	private int spanStart = 0;
	private String contentText = null;

	public CommentAdapter(Context context, List<Comment> data) {
		super(context, 0, data);
	}

	public void setOnItemClickListener(MicunCommentView.ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnAccountClickListener(MicunCommentView.AccountClickListener listener) {
		this.accountClickListener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;

		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = (LayoutInflater.from(getContext()).inflate(R.layout.v4_2_2_service_micun_list_item_comment, null));
			holder.text = (TextView) convertView.findViewById(R.id.micun_item_comment_item);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		// ClickableSpan.onClick only fires when the TextView has LinkMovementMethod. It is set on
		// every bind, so recycled and new rows are treated alike.
		holder.text.setMovementMethod(LinkMovementMethod.getInstance());

		final Comment comment = getItem(position);

		// If setText throws, the row keeps whatever text the recycled view already had, and
		// notifyDataSetChanged asks the list to bind again.
		try {
			holder.text.setText(buildCommentText(getContext(), comment));
		} catch (Exception e) {
			super.notifyDataSetChanged();
		}

		return convertView;
	}

	/**
	 * Builds the styled text in a fixed order, and each span is placed right after its text is
	 * appended. If any step throws, the outer catch returns an empty builder, so the row shows no
	 * text.
	 */
	private SpannableStringBuilder buildCommentText(final Context context, final Comment comment) {
		SpannableStringBuilder ssb;
		try {
			ssb = new SpannableStringBuilder();

			final String name = ContactManager.getInstance().getDisplayName(comment.getAccount(), comment.getComment_user());

			ssb.append(name);

			ClickableSpan userSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					if (accountClickListener != null) {
						accountClickListener.onAccountClick(comment.getAccount(), name);
					}
				}
			};

			// At this point ssb holds only the name, so indexOf returns 0. For example, the name
			// "Li" gets click and colour spans over [0,2).
			spanStart = ssb.toString().indexOf(name);
			ssb.setSpan(userSpan, spanStart, spanStart + name.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan span = new ForegroundColorSpan(context
					.getResources().getColor(R.color.v3_green));

			ssb.setSpan(span, spanStart, spanStart + name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The badge appends two spaces and puts the image over the last one only, so one plain
			// space separates name and icon. For "Li" the builder becomes length 4, with the image
			// on [3,4).
			if ("1".equals(comment.getAccount_grade_type())) {
				Drawable d = getContext().getResources().getDrawable(R.drawable.ic_v);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ssb.append("  ");
				ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// The reply part is added only when the comment carries a non-empty reply comment id.
			if (!StringUtils.isEmptyString(comment.getReply_commentid())) {
				final String replyUser = ContactManager.getInstance().getDisplayName(comment.getReply_account(), comment.getReply_user());
				
				ssb.append(" 回复 ");
				ssb.append(replyUser);

				ClickableSpan replySpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						if (accountClickListener != null) {
							accountClickListener.onAccountClick(
									comment.getReply_account(), replyUser);
						}
					}
				};

				// lastIndexOf finds the copy just appended at the tail, even when the reply name
				// equals the commenter's name. For "Li 回复 Li" it returns 6, while indexOf would
				// return 0.
				spanStart = ssb.toString().lastIndexOf(replyUser);
				ssb.setSpan(replySpan, spanStart, spanStart + replyUser.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				span = new ForegroundColorSpan(context.getResources().getColor(
						R.color.v3_green));

				ssb.setSpan(span, spanStart, spanStart + replyUser.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if ("1".equals(comment.getReply_account_grade_type())) {
					Drawable d = getContext().getResources().getDrawable(R.drawable.ic_v);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					ssb.append("  ");
					ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// The colon gets its own colour span over just the last character.
			ssb.append("：");
			ForegroundColorSpan span2 = new ForegroundColorSpan(context
					.getResources().getColor(R.color.v3_green));
			ssb.setSpan(span2, ssb.length() - 1, ssb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			contentText = EmojiParser.getInstance(getContext()).parse(comment.getContent());
			contentText = contentText.replace("\n", "");
			// Content shorter than four characters gets one trailing space. For example, "ok"
			// becomes "ok " with length 3.
			if (contentText.length() < 4) {
				contentText += " ";
			}

			// contentStart limits the later search to text after the prefix, so content that also
			// occurs in a name is not matched there.
			int contentStart = ssb.length();
			ssb.append(EmojiManager.getInstance().getEmojiText(getContext(),EmojiParser2.formatComment(getContext(), contentText),getContext().getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height)));

			// This searches the appended content for the unformatted text. If
			// formatting means it no longer appears, indexOf returns -1 and setSpan throws. The
			// inner catch then keeps the text without the content click span.
			spanStart = ssb.toString().indexOf(contentText, contentStart);

			ClickableSpan itemSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					if (itemClickListener != null) {
						itemClickListener.onClick(comment);
					}
				}
			};

			try {
				// SPAN_POINT_MARK from spanStart to the builder's end makes the whole appended
				// content one click target for itemClickListener.
				ssb.setSpan(itemSpan, spanStart, ssb.length(),
						Spannable.SPAN_POINT_MARK);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ssb = new SpannableStringBuilder();
		}
		return ssb;
	}

	/**
	 * Caches the row's TextView through the view tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	private class CommentViewHolder {
		TextView text;
	}
}
