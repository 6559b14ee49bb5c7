/*
 * Stand-in for the umeng share/sign-in SDK's QQ handler (not the vendor's code).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public static final int REQUEST_CODE = 5651;

    private final String appId;
    private final String appKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(REQUEST_CODE);
        this.appId = appId;
        this.appKey = appKey;
    }
}
