/*
 * Holds preference key names for per-user privacy and message settings, with default values for
 * the sound, vibration and lock-screen detail switches.
 */
package com.iss.yimi.module.my;

public class Constant {

    public static interface MyCheckedKey {
        /**
         * Each key's value equals its field name, so renaming a value changes the key under which
         * that setting is read and written.
         */
        public static String myinfo_yi_search = "myinfo_yi_search";// 允许通过id搜索
        public static String myinfo_phone_search = "myinfo_phone_search";// 允许通过手机号码搜到我
        public static String myinfo_can_chat = "myinfo_can_chat";// 允许聊天
        public static String myinfo_can_check_photo = "myinfo_can_check_photo";// 允许查看个人相册
        public static String myinfo_message_update = "myinfo_message_update";// 接收消息更新
        public static String myinfo_message_sound = "myinfo_message_sound";// 声音提示
        /**
         * Sound alerts start off unless the user turns them on.
         */
        public static boolean myinfo_message_sound_defalut = false;

        public static String myinfo_message_vibration = "myinfo_message_vibration";// 震动提示
        public static boolean myinfo_message_vibration_defalut = true;

        public static String myinfo_recommend_contacts = "myinfo_recommend_contacts";// 推荐通讯录朋友
        public static String myinfo_audio_model = "myinfo_audio_model";// 聊天音频模式
        public static String myinfo_not_display_messagedetail = "myinfo_not_display_messagedetail";// 锁屏状态下不显示消息详情

        /**
         * By default, message details are not displayed on the lock screen.
         */
        public static boolean myinfo_not_display_messagedetail_defalt = true;

        public static String myinfo_verifi_add_contacts = "myinfo_verifi_add_contacts";// 加好友是否需要验证
        public static String myinfo_verifi_add_group = "myinfo_verifi_add_group";// 加群是否需要验证
    }

}
