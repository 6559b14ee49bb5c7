/*
 * Stand-in for the umeng share/sign-in SDK's platform list (not the vendor's code).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
