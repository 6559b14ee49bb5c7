package com.iss.yimi.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.iss.mikejz.R;
import com.iss.yimi.AppIds;
import com.iss.yimi.emoji.EmojiParser2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用自带的表情(AppIds.EmojiId 里的图片):
 * <ul>
 * <li>小表情 emote_000...: 在说说里写成 "[e]emote_000[/e]", 画成图片; 聊天时作为 "emoticon" 属性发送, 值为编号("000")</li>
 * <li>活动大图 activity_yimi000...: 作为 "text/action" 消息发送, 值为 "yimi000"</li>
 * </ul>
 * 系统emoji的 [e]码点[/e] 标记由 EmojiParser2 处理.
 */
public class EmojiManager {
	private static final String EMOTE_PREFIX = "emote_";
	private static final String ACTIVITY_PREFIX = "activity_";
	private static final Pattern EMOTE_FIELD = Pattern.compile("emote_(\\d{3})");
	private static final Pattern ACTIVITY_FIELD = Pattern.compile("activity_(yimi\\d{3})");
	private static final Pattern EMOTE_TAG = Pattern.compile("\\[e\\](emote_\\d{3})\\[/e\\]");
	private static final Pattern EMOJI_TAG = Pattern.compile("\\[e\\](.*?)\\[/e\\]", Pattern.CASE_INSENSITIVE);

	private static EmojiManager instance = null;

	/** 小表情名 -> 插入正文的标记 */
	private HashMap<String, String> emojiMap = null;
	/** 小表情名 -> 聊天消息里的值 */
	private HashMap<String, String> emoticonMap = null;
	/** 活动大图名 -> 聊天消息里的值 */
	private HashMap<String, String> actionMap = null;

	private EmojiManager() {
	}

	public static synchronized EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	/**
	 * 建好表情对照表(表情全部来自 AppIds.EmojiId, 不需要读别的资源)
	 */
	public void init(Context context) {
		load();
	}

	private synchronized void load() {
		if (emojiMap != null) {
			return;
		}
		HashMap<String, String> emojis = new HashMap<String, String>();
		HashMap<String, String> emoticons = new HashMap<String, String>();
		HashMap<String, String> actions = new HashMap<String, String>();
		for (Field field : AppIds.EmojiId.class.getDeclaredFields()) {
			String name = field.getName();
			Matcher emote = EMOTE_FIELD.matcher(name);
			if (emote.matches()) {
				emojis.put(name, "[e]" + name + "[/e]");
				emoticons.put(name, emote.group(1));
				continue;
			}
			Matcher activity = ACTIVITY_FIELD.matcher(name);
			if (activity.matches()) {
				actions.put(name, activity.group(1));
			}
		}
		emoticonMap = emoticons;
		actionMap = actions;
		emojiMap = emojis;
	}

	public Map<String, String> getEmojiMap() {
		load();
		return emojiMap;
	}

	public Map<String, String> getEmoticonMap() {
		load();
		return emoticonMap;
	}

	public Map<String, String> getActionMap() {
		load();
		return actionMap;
	}

	/**
	 * 表情名(如 emote_005)对应的图片id, 没有时返回-1
	 */
	public int getEmoticonResId(String name) {
		int resId = -1;
		try {
			resId = Integer.parseInt(AppIds.EmojiId.class.getDeclaredField(name).get(null).toString());
		} catch (Exception e) {
		}
		return resId;
	}

	/**
	 * 收到的 emoticon 值(编号) -> 图片id
	 */
	public int parseEmote(String value) {
		return getEmoticonResId(EMOTE_PREFIX + value);
	}

	/**
	 * 收到的 text/action 值 -> 活动大图id
	 */
	public int parseActivity(String value) {
		return getEmoticonResId(ACTIVITY_PREFIX + value);
	}

	/**
	 * 纯文字(如保存的输入框内容)里的emoji和小表情都画成图片, 默认大小
	 */
	public SpannableStringBuilder parseText(Context context, String text) {
		return getExpressionString(context, text,
				context.getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height));
	}

	/**
	 * 纯文字里的emoji和小表情都画成 size x size 的图片
	 */
	public SpannableStringBuilder getExpressionString(Context context, String text, int size) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		try {
			EmojiParser2.applyEmojiSpans(context, builder, EMOJI_TAG, 0, size);
		} catch (Exception e) {
			LogUtils.e("EmojiManager", "emoji spans: " + e.toString());
		}
		applyEmoteSpans(context, builder, size);
		return builder;
	}

	/**
	 * 在已处理过emoji的文字上再画小表情, 原有的样式保留
	 */
	public SpannableStringBuilder getEmojiText(Context context, CharSequence text, int size) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		applyEmoteSpans(context, builder, size);
		return builder;
	}

	/** 同 getEmojiText */
	public SpannableStringBuilder buildEmojiSpannable(Context context, CharSequence text, int size) {
		return getEmojiText(context, text, size);
	}

	/** 同 getEmojiText */
	public SpannableStringBuilder parseEmoji(Context context, CharSequence text, int size) {
		return getEmojiText(context, text, size);
	}

	/** 同 getEmojiText */
	public SpannableStringBuilder getEmojiSpannable(Context context, CharSequence text, int size) {
		return getEmojiText(context, text, size);
	}

	private void applyEmoteSpans(Context context, SpannableStringBuilder builder, int size) {
		Matcher matcher = EMOTE_TAG.matcher(builder);
		while (matcher.find()) {
			int resId = getEmoticonResId(matcher.group(1));
			if (resId <= 0) {
				continue;
			}
			try {
				Drawable d = context.getResources().getDrawable(resId);
				int side = size > 0 ? size : d.getMinimumWidth();
				d.setBounds(0, 0, side, side);
				builder.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				LogUtils.e("EmojiManager", "emote span: " + e.toString());
			}
		}
	}
}
