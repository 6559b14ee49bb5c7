/*
 * Renders a post's comments as a vertical stack of inflated rows, each a TextView whose spans make
 * the names, the reply target and the content separately clickable. There are two paths. bindModel
 * with span false builds at most five rows synchronously, plus a "look all" row when there are
 * more. loadComments, or bindModel with span true, starts SpanCommentTask, which builds the span
 * texts off the UI thread and then calls setData to inflate rows from the page offset onward. The
 * comments, page and spannedComments fields are shared between the task and setData, and setData
 * signals the optional handler when it finishes.
 */
package com.iss.yimi.activity.service.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MicunCommentView extends LinearLayout {
	/**
	 * Caps how many rows the non-span bindModel path shows before it adds the "look all" row.
	 */
	private final int previewCount = 5;
	private LayoutInflater inflater = null;
	private ItemClickListener itemClickListener = null;
	private LongClickListener itemLongClickListener = null;
	private AccountClickListener accountClickListener = null;
	private ShowMoreListener showMoreListener = null;
	/**
	 * A cache of built comment texts, indexed like comments, that SpanCommentTask fills and
	 * setData reads.
	 */
	private List<SpannableStringBuilder> spannedComments = new ArrayList<SpannableStringBuilder>();
	private List<Comment> comments = null;
	/**
	 * A 1-based page number; setData and the task start at index (page - 1) * 500, so page 2
	 * starts at comment 500.
	 */
	private int page = 1;
	/**
	 * Assigned by loadComments; it receives empty message 10010 after every setData call.
	 */
	public Handler handler;

	public MicunCommentView(Context context) {
		super(context);
	}

	public MicunCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemLongClickListener(LongClickListener listener) {
		itemLongClickListener = listener;
	}

	public void setOnAccountClickListener(AccountClickListener listener) {
		this.accountClickListener = listener;
	}

	public void setShowMoreClickListener(ShowMoreListener listener) {
		this.showMoreListener = listener;
	}

	/**
	 * 按页追加评论视图，每页 500 条
	 * 
	 * @param page
	 */
	public void setData(int page) {
		LogUtils.e("MicunCommentView", "setData UI start");
		// Page 1 replaces all existing rows, while later pages append below the rows already
		// shown.
		if (page == 1) {
			removeAllViews();
		}

		inflater = LayoutInflater.from(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Runs from the page offset to the end of comments, not just 500 items.
		for (int i = (page - 1) * 500; i < comments.size(); i++) {
			final Comment comment = comments.get(i);
			View v = inflater.inflate(R.layout.service_micun_list_item_comment,
					null);
			TextView text = (TextView) v
					.findViewById(R.id.micun_item_comment_item);
			// Without LinkMovementMethod the ClickableSpans built by buildCommentText would not
			// receive taps.
			text.setMovementMethod(LinkMovementMethod.getInstance());
			// This reuses the prebuilt text when the cache reaches index i; otherwise it builds
			// the text here, on the UI thread.
			if (spannedComments.size() > i)
				text.setText(spannedComments.get(i));
			else
				text.setText(buildCommentText(getContext(), comment));

			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null)
						itemClickListener.onClick(comment);
				}
			});

			v.findViewById(R.id.micun_item_comment_item).setOnLongClickListener(
					new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (itemLongClickListener != null)
								itemLongClickListener.onLongClick(comment);
							// Returning true consumes the long press, so the row's click listener
							// does not also fire.
							return true;
						}
					});

			addView(v, params);
		}

		invalidate();

		// This signals the owner, through the handler passed to loadComments, that rows for this
		// page are in place.
		if (handler != null)
			handler.sendEmptyMessage(10010);

		LogUtils.e("MicunCommentView", "setData UI end");
	}

	/**
	 * With span true the rows come asynchronously through SpanCommentTask and setData, using the
	 * current page field; with span false this method rebuilds a short preview at once.
	 */
	public void bindModel(final MiCunItemModel model, boolean span) {
		comments = model.getComment_list();
		// A null list returns early and leaves the rows already shown untouched.
		if (comments == null)
			return;
		if (span) {
			new SpanCommentTask(getContext()).execute();
		} else {
			removeAllViews();

			int commentCount = 0;
			// An unparseable or missing comment_count falls back to 0.
			try {
				commentCount = Integer.parseInt(model.getComment_count());
			} catch (Exception e) {
			}

			// When the server count is 0 but comments are present, the list size stands in for the
			// total.
			if (commentCount == 0 && model.getComment_list().size() > 0)
				commentCount = model.getComment_list().size();

			inflater = LayoutInflater.from(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// This branch only runs with span false, so count is min(commentCount, 5), then
			// clamped to the list size. For example, a count of "12" with 3 loaded comments gives
			// min(12, 5) = 5, clamped to 3 rows, and a "look all" row for 12 follows.
			int count = span ? commentCount : Math.min(commentCount,
					previewCount);
			count = count > comments.size() ? comments.size() : count;
			for (int i = 0; i < count; i++) {
				final Comment comment = comments.get(i);
				View v = inflater.inflate(
						R.layout.service_micun_list_item_comment, null);
				TextView text = (TextView) v
						.findViewById(R.id.micun_item_comment_item);
				text.setMovementMethod(LinkMovementMethod.getInstance());
				text.setText(buildCommentText(getContext(), comment));
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null)
							itemClickListener.onClick(comment);
					}
				});

				v.findViewById(R.id.micun_item_comment_item)
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (itemLongClickListener != null)
									itemLongClickListener.onLongClick(comment);
								return true;
							}
						});

				addView(v, params);
			}

			// The extra row appears only when the total exceeds the five-row preview, and tapping
			// it hands the whole model to showMoreListener.
			if (!span && commentCount > previewCount) {
				View v = inflater.inflate(
						R.layout.service_micun_list_item_comment, null);
				TextView text = (TextView) v
						.findViewById(R.id.micun_item_comment_item);
				text.setMovementMethod(LinkMovementMethod.getInstance());
				String txt = getContext().getString(
						R.string.v4_micun_comment_look_all, commentCount);
				// Totals of 10000 or more are shown as "9999+" instead of the exact number.
				if (commentCount >= 10000)
					txt = getContext().getString(
							R.string.v4_micun_comment_look_all, "9999+");
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(txt);

				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						getContext().getResources().getColor(R.color.v3_green));
				builder.setSpan(foregroundColorSpan, 0, txt.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showMoreListener != null)
							showMoreListener.showMore(model);
					}
				});

				text.setText(builder);
				addView(v, params);
			}

			invalidate();
		}
	}

	// 视图不更换的话，只异步查询更换
	public void loadComments(Handler h, List<Comment> comments, int page) {
		LogUtils.e("MicunCommentView", "setData start");
		handler = h;
		this.page = page;
		this.comments = comments;
		if (this.comments == null)
			return;
		new SpanCommentTask(getContext()).execute();
		LogUtils.e("MicunCommentView", "setData end");
	}

	/**
	 * Builds the text "name [badge] 回复 replyName [badge]：content". Each name is green and opens
	 * accountClickListener, and the content opens itemClickListener. It is called both on the UI
	 * thread and from SpanCommentTask's background thread.
	 */
	private SpannableStringBuilder buildCommentText(Context context,
			final Comment comment) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		final String displayName = ContactManager.getInstance()
				.getDisplayName(comment.getAccount(), comment.getComment_user());
		builder.append(displayName);
		ClickableSpan accountSpan = new ClickableSpan() {
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}

			public void onClick(View widget) {
				if (accountClickListener != null)
					accountClickListener.onAccountClick(comment.getAccount(),
							displayName);
			}
		};
		int linkStart = builder.toString().indexOf(displayName);
		// The builder holds only the display name at this point, so the account span and the
		// colour cover exactly the name.
		builder.setSpan(accountSpan, 0, builder.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				context.getResources().getColor(R.color.v3_green));
		builder.setSpan(foregroundColorSpan, 0, builder.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if ("1".equals(comment.getAccount_grade_type())) {
			Drawable drawable = getContext().getResources().getDrawable(
					R.drawable.ic_v);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			// Two spaces are appended and the badge image replaces only the last one, which leaves
			// a visible gap between name and badge. The badge is added when the grade type is "1".
			builder.append("  ");
			builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
					builder.length() - 1, builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (!StringUtils.isEmptyString(comment.getReply_commentid())) {
			final String replyName = ContactManager.getInstance()
					.getDisplayName(comment.getReply_account(),
							comment.getReply_user());
			builder.append(" 回复 ");
			builder.append(replyName);

			ClickableSpan replySpan = new ClickableSpan() {
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(false);
				}

				public void onClick(View widget) {
					if (accountClickListener != null)
						accountClickListener.onAccountClick(
								comment.getReply_account(), replyName);
				}
			};
			// lastIndexOf finds the name just appended, even if the commenter's own name is the
			// same text.
			linkStart = builder.toString().lastIndexOf(replyName);
			builder.setSpan(replySpan, linkStart, linkStart + replyName.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan replyForegroundColorSpan = new ForegroundColorSpan(
					context.getResources().getColor(R.color.v3_green));
			builder.setSpan(replyForegroundColorSpan, linkStart, linkStart+replyName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if ("1".equals(comment.getReply_account_grade_type())) {
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.ic_v);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				builder.append("  ");
				builder.setSpan(
						new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
						builder.length() - 1, builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		builder.append("：");
		builder.setSpan(new ForegroundColorSpan(
				context.getResources().getColor(R.color.v3_green)), builder.length() - 1,
				builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		String contentText = EmojiParser.getInstance(getContext()).parse(comment.getContent());
		// Newlines are stripped so each comment stays on one line. Content shorter than 4
		// characters gets a trailing space, so "ok" becomes "ok ".
		contentText = contentText.replace("\n", "");
		if (contentText.length() < 4)
			contentText = contentText + " ";
		CharSequence emojiText = EmojiManager.getInstance().getEmojiText(
				getContext(),
				EmojiParser2.buildEmojiText(getContext(), contentText),
				this.getResources().getDimensionPixelSize(
						R.dimen.v3_emoji_width_height));

		builder.append(emojiText);
		// The content is located by searching for contentText. If it is not found, indexOf returns
		// -1, setSpan throws, and the catch below leaves the content without a click span.
		linkStart = builder.toString().indexOf(contentText);

		ClickableSpan contentSpan = new ClickableSpan() {
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}

			public void onClick(View widget) {
				if (itemClickListener != null)
					itemClickListener.onClick(comment);
			}
		};
		try {
			builder.setSpan(contentSpan, linkStart, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return builder;
	}

	/**
	 * Builds the span texts for one page in the background. Its results are merged into
	 * spannedComments on the UI thread, and then setData renders them.
	 */
	class SpanCommentTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;
		private List<Comment> list;
		private int taskPage;
		private List<SpannableStringBuilder> built = new ArrayList<SpannableStringBuilder>();

		SpanCommentTask(Context context) {
			this.context = context;
			// The list and page are captured when the task is created, so later calls to
			// loadComments do not change what this task builds.
			this.list = comments;
			this.taskPage = page;
		}

		@Override
		protected void onPreExecute() {
			LogUtils.e("MicunCommentView", "SpanCommentTask start");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			LogUtils.e("MicunCommentView",
					"SpanCommentTask doInBackground start");
			if (list == null)
				return null;
			// The same offset as setData, so built.get(0) corresponds to comments.get((taskPage -
			// 1) * 500).
			for (int i = (taskPage - 1) * 500; i < list.size(); i++) {
				built.add(buildCommentText(context, list.get(i)));
			}
			LogUtils.e("MicunCommentView",
					"SpanCommentTask doInBackground end");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Integer result) {
			LogUtils.e("MicunCommentView",
					"SpanCommentTask onPostExecute start");
			if (showMoreListener != null) {
				// The listener is called with a null model here, so ShowMoreListener
				// implementations must accept null.
				showMoreListener.showMore(null);
			}
			// A first page resets the cache; later pages append to it, which keeps cache positions
			// aligned with comment indexes only when pages load in order from 1.
			if (taskPage == 1)
				spannedComments.clear();
			spannedComments.addAll(built);
			setData(page);
			LogUtils.e("MicunCommentView",
					"SpanCommentTask onPostExecute end");
		}
	}

	public interface ItemClickListener {
		void onClick(Comment comment);
	}

	public interface LongClickListener {
		void onLongClick(Comment comment);
	}

	public interface AccountClickListener {
		void onAccountClick(String account, String displayName);
	}

	public interface ShowMoreListener {
		/**
		 * Receives the post model from the "look all" row, or null when SpanCommentTask finishes.
		 */
		void showMore(MiCunItemModel model);
	}
}
