/*
 * Stand-in for the umeng share/sign-in service (not the vendor's code). No platform is reached:
 *  - sign-in (doOauthVerify) always fails with a SocializeException, as sign-in through the
 *    platforms is not rebuilt; getPlatformInfo answers STATUS_FAILED with an empty map;
 *  - deleteOauth succeeds (there is no stored sign-in to remove);
 *  - a share (postShare / directShare) reports "done" (status 200) or "cancelled"
 *    (STATUS_CANCELLED), chosen by the system property share.result = done | cancel
 *    (default done).
 * onStart() is called at once; the result is posted to the main looper, so callers that set
 * their callbacks right after starting still receive it.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    public static final int STATUS_OK = 200;
    public static final int STATUS_CANCELLED = 40000;
    public static final int STATUS_FAILED = 40001;

    /** System property choosing the share result: "done" or "cancel". */
    public static final String PROPERTY_SHARE_RESULT = "share.result";

    private final SocializeEntity entity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String shareContent;

    UMSocialService(String descriptor) {
        this.entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SocializeException(STATUS_FAILED,
                        "sign-in with " + platform + " is not available"), platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(STATUS_FAILED, new HashMap<String, Object>());
            }
        });
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform,
            final SocializeListeners.SocializeClientListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(STATUS_OK, entity);
            }
        });
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String result = System.getProperty(PROPERTY_SHARE_RESULT, "done");
                int status = "cancel".equalsIgnoreCase(result.trim()) ? STATUS_CANCELLED : STATUS_OK;
                listener.onComplete(platform, status, entity);
            }
        });
    }

    /** Shares straight to the platform without an edit page; same result as postShare. */
    public void directShare(Context context, SHARE_MEDIA platform,
            SocializeListeners.SnsPostListener listener) {
        postShare(context, platform, listener);
    }
}
