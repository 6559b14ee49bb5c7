/*
 * Groups permission name strings as constants, with the push message permission kept in a nested
 * class.
 */
package com.iss.yimi;

public final class Permissions {

    /**
     * 推送权限定义
     */
    public static final class PushPermissions {

        // 接收JPush消息权限
        public static final String JPUSH_MESSAGE_PERMISSION = "com.iss.yimi.permission.JPUSH_MESSAGE";

    }
}
