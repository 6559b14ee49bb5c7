/*
 * Stand-in for the umeng share/sign-in SDK's WeChat handler (not the vendor's code).
 * isClientInstalled() really asks the package manager whether the WeChat app is installed.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public static final int REQUEST_CODE = 5652;
    private static final String CLIENT_PACKAGE = "com.tencent.mm";

    private final Context context;
    private final String appId;
    private final String appSecret;
    private boolean refreshTokenAvailable = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(REQUEST_CODE);
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setRefreshTokenAvailable(boolean available) {
        this.refreshTokenAvailable = available;
    }

    public boolean isClientInstalled() {
        try {
            context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
