package com.iss.yimi.emoji;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

import com.iss.yimi.AppIds;

import java.util.HashMap;

/**
 * 表情转换: 把文字里的系统emoji字符换成 "[e]码点[/e]" 标记, 标记再由 EmojiParser2 画成图片.
 * 码点是小写十六进制, 两个码点组成的表情用 "_" 连接(如 "[e]1f1e8_1f1f3[/e]");
 * 只转换 AppIds.EmojiId 里有 emoji_码点 图片的字符, 其余原样保留.
 * <p>
 * 另有几个静态方法(EmojiParser2 继承本类, 也可以通过 EmojiParser2 调用):
 * 把草稿/转发等HTML正文还原成输入框里显示的文字, 以及评论、说说、聊天文字的表情处理.
 */
public class EmojiParser {
	private static final String EMOJI_PREFIX = "emoji_";
	private static final String TAG_START = "[e]";
	private static final String TAG_END = "[/e]";

	private static EmojiParser instance = null;

	/** 码点名 -> 是否有对应的emoji图片 */
	private final HashMap<String, Boolean> knownNames = new HashMap<String, Boolean>();

	protected EmojiParser() {
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	/**
	 * 把emoji字符换成 [e]码点[/e] 标记
	 */
	public String parse(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		int length = text.length();
		while (i < length) {
			int cp = text.codePointAt(i);
			int next = i + Character.charCount(cp);
			// 先试两个码点的组合(国旗、数字键帽等)
			if (next < length) {
				int cp2 = text.codePointAt(next);
				if (cp2 >= 0x80) {
					String pair = Integer.toHexString(cp) + "_" + Integer.toHexString(cp2);
					if (hasEmoji(pair)) {
						sb.append(TAG_START).append(pair).append(TAG_END);
						i = next + Character.charCount(cp2);
						continue;
					}
				}
			}
			if (cp >= 0x80) {
				String single = Integer.toHexString(cp);
				if (hasEmoji(single)) {
					sb.append(TAG_START).append(single).append(TAG_END);
					i = next;
					continue;
				}
			}
			sb.appendCodePoint(cp);
			i = next;
		}
		return sb.toString();
	}

	/** 同 parse */
	public String convert(String text) {
		return parse(text);
	}

	/** 同 parse */
	public String parseToNormal(String text) {
		return parse(text);
	}

	/** 同 parse */
	public String parseEmojiCodes(String text) {
		return parse(text);
	}

	private synchronized boolean hasEmoji(String name) {
		Boolean known = knownNames.get(name);
		if (known == null) {
			int resId = -1;
			try {
				resId = Integer.parseInt(AppIds.EmojiId.class.getDeclaredField(EMOJI_PREFIX + name).get(null).toString());
			} catch (Exception e) {
			}
			known = resId > 0;
			knownNames.put(name, known);
		}
		return known;
	}

	/**
	 * 把HTML正文(草稿、转发的说说)还原成显示用的文字: 链接只留文字, 实体还原,
	 * 空格和换行保持原样, &amp;lsb; &amp;gsb; 还原成方括号. [e]...[/e] 标记保留, 由调用方画成图片.
	 */
	public static String toDisplayText(Context context, String html) {
		String escaped = html.replace("&lsb;", "[").replace("&gsb;", "]")
				.replace(" ", "&nbsp;").replace("<a&nbsp;", "<a ")
				.replace("\r\n", "<br />").replace("\r", "<br />").replace("\n", "<br />");
		return Html.fromHtml(escaped).toString();
	}

	/**
	 * 输入框预览文字, 同 toDisplayText; trailingLength 是光标后正在匹配的字符数, 这些字符照样留在末尾
	 */
	public static String toPreviewText(Context context, String html, int trailingLength) {
		return toDisplayText(context, html);
	}

	/** 评论: HTML正文加emoji图片 */
	public static SpannableStringBuilder formatComment(Context context, String text) {
		return EmojiParser2.buildHtmlText(context, text);
	}

	/** 动态里的评论: HTML正文加emoji图片 */
	public static SpannableStringBuilder formatTalkComment(Context context, String text) {
		return EmojiParser2.buildHtmlText(context, text);
	}

	/** 动态正文: HTML正文加emoji图片 */
	public static SpannableStringBuilder formatTalkContent(Context context, String text) {
		return EmojiParser2.buildHtmlText(context, text);
	}

	/** 聊天文字(纯文本): 只加emoji图片 */
	public static SpannableStringBuilder convert(Context context, String text) {
		return EmojiParser2.buildEmojiText(context, text);
	}
}
