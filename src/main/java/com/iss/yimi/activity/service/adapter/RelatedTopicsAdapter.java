/*
 * Lists related-topic posts with avatar, name, date and a two-line content preview, showing at
 * most maxCount rows. setContent turns the post's markup into a spannable with emoji and colored
 * links, using the emojiSize value that the constructor sets. It measures the text that runs up to
 * the end of the link for topicId. If that text fits in two lines of the available width, the
 * whole content is shown. Otherwise setContent estimates where the last two lines begin and shows
 * "..." plus the tail from that point. cutTextFrom maps that visible-text position into the
 * markup, so links and emoji codes are not split.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.service.model.RelatedTopicsItemModel;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.util.EmojiManager;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.view.RoundImageView;

import java.util.List;

/**
 * 相关话题的适配器
 */
public class RelatedTopicsAdapter extends ArrayAdapter<RelatedTopicsItemModel> {
	
	//表情大小
	public static int emojiSize = 60;
	/**
	 * emojiSize is static and is overwritten by each constructor from a dimension resource, so the
	 * static setContent always uses the size from the most recent adapter.
	 */
	public static boolean sharedFlag = false;
	private int maxCount = -1;
	private int count = 0;
	public String topicId="";
	public List<RelatedTopicsItemModel>items;
	public DisplayMetrics metrics;
	
	public RelatedTopicsAdapter(Context context, List<RelatedTopicsItemModel> list, int max, String topicId, DisplayMetrics metrics) {
		super(context, 0, list);
		//加载表情
		EmojiManager.getInstance().init(getContext().getApplicationContext());
		emojiSize = getContext().getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height);
		items = list;
		maxCount = max;
		this.topicId = topicId;
		this.metrics = metrics;
	}
	
	
	
	@Override
	public int getCount() {
		count = items.size();
		
		// A maxCount of -1 means no cap; otherwise the count is the smaller of the two, e.g. max 3
		// with 5 items gives 3.
		if(maxCount != -1){
			if(count <maxCount ){
				return count;
			}else{
				return maxCount;
			}
		}
		
		return items.size();
	}



	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_micun_related_topics_list_item_line, null);
			holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.content);
			holder.avatar = (RoundImageView)convertView.findViewById(R.id.micun_item_avatar);
			holder.nameText = (TextView)convertView.findViewById(R.id.micun_item_name);
			holder.timeText = (TextView)convertView.findViewById(R.id.micun_item_time);
			holder.contentText = (TextView)convertView.findViewById(R.id.micun_item_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			// A reused row's old content is cleared before setContent rebuilds it.
			holder.contentText.setText("");
		}
		
		holder.contentText.setSingleLine(false);
		// The fixed two lines match the 2 * maxWidth fit test in setContent.
		holder.contentText.setLines(2);
		
		RelatedTopicsItemModel item=getItem(postion);
		//加载头像
		holder.avatar.setImageResource(R.drawable.avatar_little);
		holder.avatar.setTag(item.getHead_portrait());
		ImageLoader.getInstance().displayImage(getContext(), holder.avatar, item.getHead_portrait());
		holder.nameText.setText(item.getUsername());
		holder.timeText.setText(item.getShow_date());
		setContent(getContext(),metrics,holder.contentText,item,topicId,postion);
		
		return convertView;
	}
	
	
	public static void setContent(Context context,DisplayMetrics dm,final TextView contentText, final RelatedTopicsItemModel data,String topicId,int postion){
		String htmlContent = data.getContent();
		
		// Links that touch, or are separated only by one or two spaces, non-breaking spaces or
		// &nbsp; entities, get a '、' between them.
		htmlContent= htmlContent.trim().replace("</a><a", "</a>、<a");
		htmlContent= htmlContent.trim().replace("</a>\u00a0<a", "</a>、<a");
		htmlContent= htmlContent.trim().replace("</a>\u00a0\u00a0<a", "</a>、<a");
		htmlContent= htmlContent.trim().replace("</a> <a", "</a>、<a");
		htmlContent= htmlContent.trim().replace("</a>  <a", "</a>、<a");
		htmlContent= htmlContent.trim().replace("</a>&nbsp;<a", "</a>、<a");
		htmlContent= htmlContent.trim().replace("</a>&nbsp;&nbsp;<a", "</a>、<a");
		
		
		
		
		// With indexOf, a start of -1 is searched from 0, so if this topic's link is absent the
		// first "</a>" in the content ends realContent.
		int startIndex= htmlContent.indexOf("<a href='{\"type\":\"1\",\"id\":\""+topicId+"\"");
		int endIndex = htmlContent.indexOf("</a>",startIndex);
		
		// realContent runs through the closing "</a>" of this topic's link (+4 for its length);
		// only that part is measured for fit.
		String realContent = htmlContent.substring(0,Math.min(endIndex+4, htmlContent.length()));
		String tmpContent = EmojiParser.getInstance(context).parseEmojiCodes(realContent);
		contentText.setText(EmojiManager.getInstance().buildEmojiSpannable(context,EmojiParser2.buildColoredLinkText(context, tmpContent), emojiSize));
		contentText.setClickable(false);

		//最大宽度（屏幕宽度减去各边距）
		int maxWidth = dm.widthPixels -
		context.getResources().getDimensionPixelSize(R.dimen.v3_padding_ninety) -
		context.getResources().getDimensionPixelSize(R.dimen.v3_padding_twenty) -
		context.getResources().getDimensionPixelSize(R.dimen.v3_padding_ten) -
		context.getResources().getDimensionPixelSize(R.dimen.v3_padding_fifteen) - context.getResources().getDimensionPixelSize(R.dimen.v3_padding_forty);
		//内容实际宽度
		int contextWidth = measureWidth(context, contentText, contentText.getText().toString());
		
		// When the measured width is under two full lines, the full content is displayed rather
		// than only realContent.
		if (contextWidth < 2 * maxWidth) {
			String realContentAll = EmojiParser.getInstance(context).parseEmojiCodes(htmlContent);
			contentText.setText(EmojiManager.getInstance().buildEmojiSpannable(context,EmojiParser2.buildColoredLinkText(context, realContentAll), emojiSize));
			contentText.setClickable(false);
			
		} else {
			//超出两行
			//取原文末尾
			int txtLen = contentText.getText().toString().length();

			//计算要截取的长度
			int cutIndex = txtLen * 2 * maxWidth / contextWidth + 1;
			//起始位置
			cutIndex = txtLen - cutIndex + 1;
			//截取末尾
			String subTxt = cutTextFrom(htmlContent, cutIndex);
			// The position counts visible characters, but it is applied to htmlContent, and
			// cutTextFrom adds back the markup lengths of links before it.
			String subContent = "..."+subTxt;
			String tmpSubContent = EmojiParser.getInstance(context).parseEmojiCodes(subContent);
			contentText.setText(EmojiManager.getInstance().buildEmojiSpannable(context,EmojiParser2.buildColoredLinkText(context, tmpSubContent), emojiSize));
			contentText.setClickable(false);
		}
		
				
	}

	
	/**
	 * 从指定位置截取字符串（跳过表情标签与话题链接）
	 * @param src 原字符串
	 * @param cutIndex 截取起始位置
	 * @return 截取后的字符串
	 */
	public static String cutTextFrom(String src, int cutIndex) {
		// If the cut lands inside an emoji code, meaning the next "[/e]" has no "[e]" before it,
		// the start moves past that "[/e]" so no half code is kept.
		if (src.indexOf("[/e]", cutIndex) == -1 ? false : src.substring(cutIndex, src.indexOf("[/e]", cutIndex)).indexOf("[e]") == -1) {
			//若截取位置与其后的[/e]之间没有[e]，则跳过该表情标签
			cutIndex = src.indexOf("[/e]", cutIndex) + "[/e]".length();
		} 

		int index = 0;

		while ((index = src.indexOf("<a href='{\"type\":\"1\",\"id\":\"", index)) != -1) {
			if (index < cutIndex) {
				int el = src.indexOf("</a>", index);

				// A cut right at a link's end skips one more character, which is normally the '、'
				// that setContent inserts between links.
				if (el + 4 == cutIndex) {
					cutIndex++;
					break;
				}

				String aContent = src.substring(src.indexOf("}'>", index) + 3, el);
				if (el + 4 < cutIndex) {
					// For a link wholly before the cut, the link's markup length (full length
					// minus its visible text) is added, e.g. a 40-char link showing 2 chars moves
					// the cut by 38.
					cutIndex = (el + 4 - index) - aContent.length() + cutIndex;
					index = el + 4;

				} else if (cutIndex - index > aContent.length()) {
					cutIndex = cutIndex + (el + 4) - index - aContent.length();
					index = el + 4;

				} else {
					// A cut that falls within a link's visible text jumps to the link's end, so
					// the link is dropped whole rather than split.
					cutIndex = el + 4;
					index = el + 4;

				}
			} else {
				break;
			}
		}

		src = src.substring(cutIndex);

		// Leftover fragments of a "[/e]" tag at the start of the tail are stripped.
		if (src.startsWith("/e]")) {
			src = src.substring(3);
		} else if (src.startsWith("e]")) {
			src = src.substring(2);
		} else if (src.startsWith("]")) {
			src = src.substring(1);
		}

		return src;
	}

	
	/**
	 * 计算文字宽度
	 * @param context 上下文对象
	 * @param textView TextView
	 * @param txt 文字内容
	 * @return 宽度
	 */
	public static int measureWidth(Context context, TextView textView, String txt) {
		int width = 0;
		int index = 0;
		int subIndex = 0;
		int emojiWidth = context.getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height);

		Rect rect = new Rect();
		TextPaint paint = textView.getPaint();
		String subTxt;
		paint.getTextBounds(txt, 0, txt.length(), rect);
		width = rect.width();

		// Each [e]…[/e] run is drawn as a single emoji, so its text width is swapped for
		// emojiWidth: text 300px wide with an 80px code and 40px emoji gives 260. An unclosed
		// "[e]" stops the loop.
		while ((index = txt.indexOf("[e]", subIndex)) != -1) {
			subIndex = txt.indexOf("[/e]", index);

			if (subIndex == -1) {
				break;
			}

			subTxt = txt.substring(index, subIndex + "[/e]".length());
			paint.getTextBounds(subTxt, 0, subTxt.length(), rect);
			width -= rect.width() - emojiWidth;

			subIndex += "[/e]".length();
		}

		return width;
	}
	
	
	
	public class ViewHolder{
		RoundImageView avatar;
		TextView nameText;
		TextView timeText;
		TextView contentText;
		LinearLayout contentLayout;
	}
	
	

}
