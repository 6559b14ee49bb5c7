package com.iss.yimi.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iss.yimi.activity.service.request.ShareRequest;
import com.iss.yimi.model.ShareItem;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 分享: 按 ShareItem 的目标平台配置好平台, 组好分享文字, 交给友盟分享服务
 */
public class ShareManager {
	public static final String UMENG_SERVICE_NAME = "com.umeng.share";

	private static ShareManager instance = null;

	private final UMSocialService socialService;

	private ShareManager() {
		socialService = UMServiceFactory.getUMSocialService(UMENG_SERVICE_NAME);
	}

	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	/**
	 * 分享到 item.getShare_target() 指定的平台, 成功(状态200)时先把来源、id和平台报给服务器,
	 * 再通过listener返回结果, listener可为null
	 */
	public void share(final Activity activity, final ShareItem item, final SocializeListeners.SnsPostListener listener) {
		SHARE_MEDIA platform = toPlatform(item.getShare_target());
		configurePlatform(activity, platform);
		socialService.setShareContent(buildContent(item));
		socialService.directShare(activity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				if (listener != null) listener.onStart();
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int status, SocializeEntity entity) {
				if (status == 200) {
					Bundle params = new Bundle();
					params.putString("share_source", item.getShare_source());
					params.putString("id", item.getId());
					params.putString("share_target", String.valueOf(item.getShare_target()));
					new ShareRequest().load(activity, params, null);
				}
				if (listener != null) listener.onComplete(media, status, entity);
			}
		});
	}

	/**
	 * 平台客户端授权后的结果交给对应的处理器
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private SHARE_MEDIA toPlatform(int target) {
		switch (target) {
		case ShareItem.SHARE_TARGET_QQZONE:
			return SHARE_MEDIA.QZONE;
		case ShareItem.SHARE_TARGET_QQ:
			return SHARE_MEDIA.QQ;
		case ShareItem.SHARE_TARGET_WEIXIN_FRIEND:
			return SHARE_MEDIA.WEIXIN_CIRCLE;
		case ShareItem.SHARE_TARGET_SINA:
			return SHARE_MEDIA.SINA;
		case ShareItem.SHARE_TARGET_WEIXIN:
		default:
			return SHARE_MEDIA.WEIXIN;
		}
	}

	private void configurePlatform(Activity activity, SHARE_MEDIA platform) {
		if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			wxHandler.addToSocialSDK();
		} else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
		} else if (platform == SHARE_MEDIA.SINA) {
			socialService.getConfig().setSsoHandler(new SinaSsoHandler());
		}
	}

	/**
	 * 标题、内容、链接(没有时用下载页)依次换行拼接
	 */
	private String buildContent(ShareItem item) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(item.getTitle())) {
			sb.append(item.getTitle());
		}
		if (!TextUtils.isEmpty(item.getContent())) {
			if (sb.length() > 0) sb.append("\n");
			sb.append(item.getContent());
		}
		if (sb.length() > 0) sb.append("\n");
		sb.append(TextUtils.isEmpty(item.getUrl()) ? ShareItem.TARGET_URL : item.getUrl());
		return sb.toString();
	}
}
