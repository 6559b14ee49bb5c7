/*
 * Holds key names for Micun talk actions (send, comment, praise) and for work, store and company
 * notification maps. There is no logic here, only shared string values.
 */
package com.iss.yimi.config;

public class MicunMapKeys {
	public static final String KEY_MICUN_TALK_SEND = "micun_talk_send";
	public static final String KEY_MICUN_TALK_COMMENT = "micun_talk_comment";
	public static final String KEY_MICUN_TALK_PRAISE = "micun_talk_praise";
	public static final String KEY_WORK_NOTIFICATION_MAP = "work_notification_map";
	public static final String KEY_STORE_NOTIFICATION_MAP = "store_notification_map";
	public static final String KEY_WORK_DETAIL_MAP = "work_detail_map";
    public static final String KEY_WORK_NOTIFICATION_COMPANY = "work_notification_company";
}
