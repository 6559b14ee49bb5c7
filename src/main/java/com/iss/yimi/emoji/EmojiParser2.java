/*
 * Turns chat text into a styled SpannableStringBuilder and can turn image spans back into plain
 * characters. The build methods run in a fixed order: escape spaces and line breaks, call
 * Html.fromHtml, copy the result into a SpannableStringBuilder, restyle each URLSpan, then lay
 * spans over the [e]name[/e] emoji markers of the rendered text. Emoji names resolve by reflection
 * on static fields of AppIds.EmojiId, trying the prefixes emoji_, em_ and activity_ in turn. Every
 * method is static and keeps no state between calls. The build methods catch and log failures of
 * the emoji step and still return the text.
 */
package com.iss.yimi.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.iss.mikejz.R;
import com.iss.yimi.AppIds;
import com.iss.yimi.activity.service.utils.ArrowBackgroundSpan;
import com.iss.yimi.util.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser2 extends EmojiParser {
	private final static String TAG = EmojiParser2.class.getSimpleName();
	/**
	 * The lazy group stops at the first [/e], so "[e]a[/e][e]b[/e]" yields two matches, not one.
	 */
	private final static String EMOJI_REGEX = "\\[e\\](.*?)\\[/e\\]";

	/**
	 * 表情解析
	 * 
	 * @param context
	 * @param spannable 待转换的内容
	 * @param emojiPattern  表情的正则表达式
	 * @param start 起点
	 * @throws Exception
	 */
	public static void applyEmojiSpans(Context context,
			SpannableStringBuilder spannable, Pattern emojiPattern, int start,int defineSize) throws Exception {
		// 将SpannableStringBuilder与Pattern传进来
		// 装配 emoji spans
		Matcher matcher = emojiPattern.matcher(spannable);
		// Each match gets one span over its whole range. The marker text stays in the builder
		// underneath, so toString still returns the raw markers.
		while (matcher.find()) {
			String imgName = matcher.group();
			
			// Takes the text between the first "]" and the last "[", so "[e]smile[/e]" gives
			// "smile". This line sits outside any try. A match with no "[", or whose last "["
			// comes before its first "]", makes substring throw out of the method.
			imgName=imgName.substring(imgName.indexOf("]")+1,imgName.lastIndexOf("["));
			int resId = -1;
			try {
				// Reads the static field by name and parses its text as an int. A missing field or
				// a non-numeric value throws, and the exception is swallowed, so resId stays -1.
				resId=Integer.parseInt(AppIds.EmojiId.class.getDeclaredField("emoji_"+imgName).get(null).toString());
			} catch (Exception e) {
			}
			// A field that exists but holds 0 or less counts as not found, so the next prefix is
			// tried.
			if(resId<=0){
				try {
					resId=Integer.parseInt(AppIds.EmojiId.class.getDeclaredField("em_"+imgName).get(null).toString());
				} catch (Exception e) {
				}
			}
			
			// This is the last prefix. If it also fails, the marker stays as plain text with no
			// span.
			if(resId<=0){
				try {
					resId=Integer.parseInt(AppIds.EmojiId.class.getDeclaredField("activity_"+imgName).get(null).toString());
				} catch (Exception e) {
				}
			}
			
			if (resId > 0) {
				Drawable d;
				try {
					d = context.getResources().getDrawable(resId);
					// defineSize is reassigned here. When a non-positive size is passed in, the
					// first resolved drawable's minimum width is reused for every later match in
					// the same call.
					if (defineSize <= 0) {
						defineSize = d.getMinimumWidth();
					}
					d.setBounds(0, 0, defineSize, defineSize);
					ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
					// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the marker outside
					// the image span.
					spannable.setSpan(span, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					// A failure here skips only this match; the loop moves on to the next marker.
					LogUtils.e("ParseEmojiMsgUtil", "dealExpression Exception:"+e.toString());
				}
			}
		}
	}
	/**
	 * 表开解析,先将将表情的图片换成透明的
	 * 
	 * @param context
	 * @param spannable 待转换的内容
	 * @param emojiPattern  表情的正则表达式
	 * @param start 起点
	 * @throws Exception
	 */
	public static void applyTransparentSpans(Context context,
			SpannableStringBuilder spannable, Pattern emojiPattern, int start,int defineSize) throws Exception {
		// 将SpannableStringBuilder与Pattern传进来
		// 装配 emoji spans
		Matcher matcher = emojiPattern.matcher(spannable);
		// This method does no name lookup, so every match is blanked, including unknown names.
		// Failures are dropped without logging.
		while (matcher.find()) {			
			
			Drawable d;
			try {
				d = context.getResources().getDrawable(R.color.transparent);
				if (defineSize <= 0) {
					defineSize = d.getMinimumWidth();
				}
				d.setBounds(0, 0, defineSize, defineSize);
				ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
				spannable.setSpan(span, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			}			
		}
	}
	/**
	 * 表情解析,使用默认大小
	 * 
	 * @param context
	 * @param spannable 待转换的内容
	 * @param emojiPattern  表情的正则表达式
	 * @param start 起点
	 * @throws Exception
	 */
	public static void applyDefaultSizeEmojiSpans(Context context,
			SpannableStringBuilder spannable, Pattern emojiPattern, int start) throws Exception {
		// Looks up the default dimension on every call. If it is 0 or less, applyEmojiSpans falls
		// back to the drawable's minimum width.
		applyEmojiSpans(context, spannable, emojiPattern, start, context.getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height));		
	}
	/**
	 * 表开解析,先将将表情的图片换成透明的,使用默认表情大小
	 * 
	 * @param context
	 * @param spannable 待转换的内容
	 * @param emojiPattern  表情的正则表达式
	 * @param start 起点
	 * @throws Exception
	 */
	public static void applyTransparentEmojiSpans(Context context,
			SpannableStringBuilder spannable, Pattern emojiPattern, int start) throws Exception {		
		// Read once, before the loop. Every placeholder gets the same square size as a
		// default-size emoji image, so it takes up the same room.
		int defaultSize = context.getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height);
		Matcher matcher = emojiPattern.matcher(spannable);
		// The name lookup repeats applyEmojiSpans step for step. Only markers that would get a
		// real image get a placeholder; unknown names stay visible as text.
		while (matcher.find()) {
			String imgName = matcher.group();
			imgName=imgName.substring(imgName.indexOf("]")+1,imgName.lastIndexOf("["));
			int resId = -1;
			try {
				resId=Integer.parseInt(AppIds.EmojiId.class.getDeclaredField("emoji_"+imgName).get(null).toString());
			} catch (Exception e) {
			}
			if(resId<=0){
				try {
					resId=Integer.parseInt(AppIds.EmojiId.class.getDeclaredField("em_"+imgName).get(null).toString());
				} catch (Exception e) {
				}
			}
			if(resId<=0){
				try {
					resId=Integer.parseInt(AppIds.EmojiId.class.getDeclaredField("activity_"+imgName).get(null).toString());
				} catch (Exception e) {
				}
			}
			if (resId > 0) {
				Drawable d;
				try {
					// A transparent drawable stands in for the emoji image, so the marker keeps
					// its place in the layout but shows nothing.
					d = context.getResources().getDrawable(R.drawable.v4_transparent);
					if (defaultSize <= 0) {
						defaultSize = d.getMinimumWidth();
					}
					d.setBounds(0, 0, defaultSize, defaultSize);
					ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
					spannable.setSpan(span, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					LogUtils.e("ParseEmojiMsgUtil", "dealExpression Exception:"+e.toString());
				}
			}
		}	
	}
	/**
	 * This path does no HTML decoding; spaces, line breaks and tags reach the builder exactly as
	 * given.
	 */
	public static SpannableStringBuilder buildEmojiText(Context context, String cleanString) {
		SpannableStringBuilder builder = new SpannableStringBuilder(cleanString);
		Pattern emojiPattern = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
		
		try {
			EmojiParser2.applyDefaultSizeEmojiSpans(context, builder, emojiPattern, 0);
		} catch (Exception e) {
			// If the emoji step fails partway, spans set before the failure remain and the builder
			// is still returned.
			LogUtils.e(TAG, e.getMessage());
		}
		return builder;
	}
	/**设置表情spans*/
	public static SpannableStringBuilder buildHtmlText(Context context, String cleanString) {
		// escape spaces and line breaks as HTML
		String cleanString2 = cleanString.replace(" ", "&nbsp;").replace("<a&nbsp;", "<a ").replace("\r\n", "<br />").replace("\r", "<br />").replace("\n", "<br />");
		// Spaces become &nbsp; so fromHtml does not collapse them. "<a&nbsp;" is turned back so
		// anchor tags still parse. "\r\n" is replaced before "\r" and "\n", so a CRLF yields one
		// break, not two.
		Spanned spannable2 = Html.fromHtml(cleanString2);
		// Spanned has no setSpan, so the decoded text is copied into a SpannableStringBuilder,
		// which keeps the decoded spans.
		SpannableStringBuilder spannable = new SpannableStringBuilder(spannable2);
		
		// put an ArrowBackgroundSpan over each URLSpan
		URLSpan[] urlSpans = spannable.getSpans(0, spannable2.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			int spanStart = spannable.getSpanStart(urlSpan);
			int spanEnd = spannable.getSpanEnd(urlSpan);
			// The background span reuses the link's own flags, so it behaves like the link when
			// text is inserted at its edges.
			int spanFlags = spannable.getSpanFlags(urlSpan);
			
			int colorBg = context.getResources().getColor(R.color.v3_green);
			int colorText = context.getResources().getColor(R.color.v3_white);
			// The URLSpan is not removed, so the link target stays on the text; the background and
			// underline are laid over it.
			spannable.setSpan(new ArrowBackgroundSpan(context,
					colorBg, colorText ,false), spanStart, spanEnd, spanFlags);
			
			//add UnderlineSpan
			UnderlineSpan underlineSpan = new UnderlineSpan();
			spannable.setSpan(underlineSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// Emoji spans are added after HTML decoding, so matching and offsets refer to the rendered
		// text, where an entity such as &nbsp; is already one character.
		Pattern emojiPattern = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
		// replace emoji expressions with images
		try {
			EmojiParser2.applyDefaultSizeEmojiSpans(context, spannable, emojiPattern,0);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}
		return spannable;
	}
	/**
	 * Styles links as buildHtmlText does, but turns emojis into transparent placeholders and gives
	 * the last trailingLength characters their own background.
	 */
	public static SpannableStringBuilder buildHtmlTextWithTrailingSpan(Context context, String cleanString, int trailingLength) {
		// escape spaces and line breaks as HTML
		String cleanString2 = cleanString.replace(" ", "&nbsp;").replace("<a&nbsp;", "<a ").replace("\r\n", "<br />").replace("\r", "<br />").replace("\n", "<br />");
		Spanned spannable2 = Html.fromHtml(cleanString2);
		SpannableStringBuilder spannable = new SpannableStringBuilder(spannable2);
		
		// put an ArrowBackgroundSpan over each URLSpan
		URLSpan[] urlSpans = spannable.getSpans(0, spannable2.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			int spanStart = spannable.getSpanStart(urlSpan);
			int spanEnd = spannable.getSpanEnd(urlSpan);
			int spanFlags = spannable.getSpanFlags(urlSpan);
			
			int colorBg = context.getResources().getColor(R.color.v3_green);
			int colorText = context.getResources().getColor(R.color.v3_white);
			spannable.setSpan(new ArrowBackgroundSpan(context,
					colorBg, colorText ,false), spanStart, spanEnd, spanFlags);
			
			//add UnderlineSpan
			UnderlineSpan underlineSpan = new UnderlineSpan();
			spannable.setSpan(underlineSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		Pattern emojiPattern = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
		// replace emoji expressions with transparent placeholders
		try {
			EmojiParser2.applyTransparentEmojiSpans(context, spannable, emojiPattern,0);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}
		int colorBg = context.getResources().getColor(R.color.v4_patch_qiye_bg);
		// Counts back from the end of the rendered text: with 10 rendered characters and
		// trailingLength 3, the span covers offsets 7 to 10. A trailingLength above the rendered
		// length gives a negative start, and 0 gives an empty exclusive span.
		// SpannableStringBuilder rejects both, and nothing here catches the error.
		spannable.setSpan(new ArrowBackgroundSpan(context, colorBg), spannable.length() - trailingLength, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		return spannable;
	}
	/**设置表情spans*/
	public static SpannableStringBuilder buildColoredLinkText(Context context, String cleanString) {
		// escape spaces and line breaks as HTML
		String cleanString2 = cleanString.replace(" ", "&nbsp;").replace("<a&nbsp;", "<a ").replace("\r\n", "<br />").replace("\r", "<br />").replace("\n", "<br />");
		Spanned spannable2 = Html.fromHtml(cleanString2);
		SpannableStringBuilder spannable = new SpannableStringBuilder(spannable2);
		
		// set link text color
		URLSpan[] urlSpans = spannable.getSpans(0, spannable2.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			int spanStart = spannable.getSpanStart(urlSpan);
			int spanEnd = spannable.getSpanEnd(urlSpan);
			int spanFlags = spannable.getSpanFlags(urlSpan);
			// Start, end and flags are read before removeSpan, because a removed span no longer
			// has positions in the builder.
			spannable.removeSpan(urlSpan);
			
			// With the URLSpan removed, the range keeps only a text color and no longer carries a
			// link target.
			spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.v4_patch_qiye)), spanStart, spanEnd, spanFlags);
		}
		
		Pattern emojiPattern = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
		// replace emoji expressions with images
		try {
			EmojiParser2.applyDefaultSizeEmojiSpans(context, spannable, emojiPattern,0);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}
		return spannable;
	}
	
	/**
	 * Rebuilds characters from image spans. Each span whose source contains "[" has its range
	 * replaced by toCodePointString's result; other image spans leave their underlying text as it
	 * is.
	 */
	public static String toPlainText(CharSequence chars, Context context) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(chars);		
		ImageSpan[] spans = spannable.getSpans(0, chars.length(), ImageSpan.class);
		int i = 0;		
		while (i < spans.length) {
			ImageSpan imageSpan = spans[i];
			String source = imageSpan.getSource();
			// Positions are read again on each pass, not cached up front, because each replace
			// shifts the offsets of the spans after it.
			int start = spannable.getSpanStart(imageSpan);
			int end = spannable.getSpanEnd(imageSpan);
			
			//if emoji then build source, else ignore
			if (source != null && source.contains("[")) {
				// A source that is not valid hex, or a long one without "_", throws from
				// toCodePointString, and this method does not catch it.
				spannable.replace(start, end, toCodePointString(source));
			}
			i++;
		}
		
		spannable.clearSpans();
		return spannable.toString();
	}

	private static String toCodePointString(String code) {
		String codePointString;
		// Drops the first and last characters, the brackets in a source such as "[abc_def]",
		// giving "abc_def".
		code = code.substring(1, code.length() - 1);
		// Fewer than 6 characters are read as one hex code point; 6 or more are split on "_" into
		// two. For example, "abc_def" has length 7 and splits into "abc" and "def", parsed as
		// 0xABC and 0xDEF.
		if (code.length() < 6) {
			// single code point
			codePointString = new String(Character.toChars(Integer.parseInt(code, 16)));
		} else {
			// two code points joined by "_"
			String[] strCodePoints = code.split("_");
			
			// Character.toChars gives one char for values up to 0xFFFF and a surrogate pair above
			// that, and throws above 0x10FFFF. Any part after a second "_" is ignored.
			char[] char1 = Character.toChars(Integer.parseInt(strCodePoints[0], 16));
			char[] char2 = Character.toChars(Integer.parseInt(strCodePoints[1], 16));
			
			char[] charAll = new char[char1.length + char2.length];
			// The two loops concatenate the parts: char1 fills the front and char2 the rest, so a
			// surrogate pair from either part stays whole.
			for (int i = 0; i < char1.length; i++) {
				charAll[i] = char1[i];
			}
			for (int i = char1.length; i < charAll.length; i++) {
				charAll[i] = char2[i - char1.length];
			}
			
			codePointString = new String(charAll);
		}
		
		return codePointString;
	}
}
