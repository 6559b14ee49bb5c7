/*
 * Carries the data for one share action: the target it goes to, the feature it comes from, the
 * result, and the title, content, image, link, id and type to send. Target and result codes are
 * the int and String constants declared here, and the target defaults to SHARE_TARGET_WEIXIN.
 * setTalkContent is the one method with logic: it turns user text with emoji markup into a plain
 * string stored as content.
 */
package com.iss.yimi.model;

import android.content.Context;

import com.iss.mikejz.R;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.util.EmojiManager;

public class ShareItem {

	// 分享结果：成功
	public static final String RESULT_SUCCESS = "1";
	// 分享结果：失败
	public static final String RESULT_FEILD = "2";
	// 分享目标：微信好友
	public static final int SHARE_TARGET_WEIXIN = 1;
	// 分享目标：Qzone
	public static final int SHARE_TARGET_QQZONE = 2;
	// 分享目标：QQ好友
	public static final int SHARE_TARGET_QQ = 3;
	// 分享目标：微信朋友圈
	public static final int SHARE_TARGET_WEIXIN_FRIEND = 4;
	// 分享目标：新浪微博
	public static final int SHARE_TARGET_SINA = 5;

	// 分享来源：有奖抽奖
	public static final String SHARE_SOURCE_CHOUJIANG = "1";
	// 报名中签
	public static final String SHARE_SOURCE_ZHONGJIANG = "2";
	// 说说
	public static final String SHARE_SOURCE_SHUOSHUO = "3";
	// 职位
	public static final String SHARE_SOURCE_ZHIWEI = "4";
	// 活动
	public static final String SHARE_SOURCE_HUODONG = "5";
	// activity
	public static final String SHARE_SOURCE_ACTIVITY = "6";
	// 推荐好友
	public static final String SHARE_SOURCE_TUIJIAN = "7";
	
	/**
	 * Null until setResult is called; the RESULT_ constants give the two codes.
	 */
	private String result;
	// 分享来源。（1：有奖抽奖。2:中签成功。3：说说。4：职位。5：活动）
	private String share_source;
	// 目标（分享对象）
	private int share_target = SHARE_TARGET_WEIXIN;
	private String id;
	// 图片
	private String imgPath;
	// 链接
	private String url;
	// 标题
	private String title;
	// 内容
	private String content;
	
	private String type;
	/**
	 * 常量值
	 * 
	 */
	// app地址
	public static final String TARGET_URL = "http://www.share.example/download1/for_app.html";
	// 图片地址
	public static final String IMG_URL = "http://img.share.example/Blog/Icon-Small-50@2x.png";

	// 图片地址(https)
	public static final String IMG_URL_HTTPS = "https://img.share.example/Blog/Icon-Small-50@2x.png";
	
	/**
	 * get 和set方法区域
	 * 
	 */
	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getShare_source() {
		return share_source;
	}

	public void setShare_source(String share_source) {
		this.share_source = share_source;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getShare_target() {
		return share_target;
	}

	public void setShare_target(int share_target) {
		this.share_target = share_target;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * emoji解析，发送时解析成Sring格式
	 * @param context
	 * @param mContent
	 */
	public void setTalkContent(Context context, String mContent){
		// mContent must be non-null because it is trimmed first. The trimmed text passes through
		// EmojiParser, then EmojiParser2.buildHtmlText, then EmojiManager builds a spannable with
		// emojis sized by the v3_emoji_width_height dimension.
		EmojiParser emjParser = EmojiParser.getInstance(context);
        String parsedStr = emjParser.parse(mContent.trim());
        int emojiSize = context.getResources().getDimensionPixelSize(R.dimen.v3_emoji_width_height);
        // toString drops the spans so content ends up a plain String, replacing any value set
        // earlier with setContent.
        content = EmojiManager.getInstance()
                .buildEmojiSpannable(context, EmojiParser2.buildHtmlText(context, parsedStr),emojiSize)
                .toString();
	}
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}



	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
