/*
 * Stand-in for the umeng share/sign-in SDK's platform handler base (not the vendor's code). A
 * handler stands for one platform's client app; the stand-in never hands off to such an app.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The activity request code under which this platform's results come back. */
    public int getRequestCode() {
        return requestCode;
    }

    /** Makes the handler known to the shared configuration. */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * Takes the result of a hand-off to the platform's app. The stand-in never starts such a
     * hand-off, so no sign-in is waiting for it and nothing is done.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
