/*
 * Stand-in for the umeng share/sign-in SDK's weibo handler (not the vendor's code).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    public static final int REQUEST_CODE = 5650;

    public SinaSsoHandler() {
        super(REQUEST_CODE);
    }
}
