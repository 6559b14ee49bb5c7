/*
 * Holds one notification entry in the same shape as a conversation entry. It stores the account,
 * the other party's names and avatar, and a message and timestamp that describe either the latest
 * message or a verification notice. It also keeps the message type, send state, group and
 * public-account flags, an unread count and three spare text fields. Its fields match Session name
 * for name and type for type, and its annotation value is "verify" instead of "session". Each
 * field is reached only through getters and setters that check nothing.
 */
package com.iss.yimi.db.model;

import net.tsz.afinal.a.a.e;

/**
 * 通知消息列表
 */
@e(a = "verify")
public class Verify {
    /**
     * Starts at 0 by Java default until setId is called; this class holds no reference to any
     * Session object.
     */
    private int id;// Session中的_id

    private String user_name;// 账号
    private String nick_name;// 昵称

    private String opposite_note_name;// 对方的昵称 或 备注名
    private String opposite_name;// 对面用户昵称....群和公众号没有昵称
    private String head;// 对面用户头像....群和公众号没有头像

    private String message;// 最后的一条消息内容 或 验证通知的消息内容
    /**
     * The setter performs no ordering or range check, so an older time can replace a newer one.
     */
    private long timestamp;// 最后一条消息的时间戳 或 验证通知的时间戳
    private int msg_type;// 消息的类型, 和上面的message对应

    /**
     * Stored as ints and never checked, so values other than 0 and 1 are kept as given.
     */
    private int is_public_account;// 是否是公众号, 0 不是, 1 是
    private int is_group;// 是否是群, 0 不是, 1 是
    /**
     * The setter accepts any int, including negatives; nothing here counts messages.
     */
    private int unread_num;// 未读消息数
    private String group_name;// 群名称

    // 消息状态，发送中，失败，成功
    private int message_state;

    // 预留
    private String bak_one;
    /**
     * The spare fields are null until set and carry no meaning in this class.
     */
    private String bak_two;
    private String bak_three;

    // ****************************getter and setter**********************************
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getOpposite_note_name() {
        return opposite_note_name;
    }

    public void setOpposite_note_name(String opposite_note_name) {
        this.opposite_note_name = opposite_note_name;
    }

    public String getOpposite_name() {
        return opposite_name;
    }

    public void setOpposite_name(String opposite_name) {
        this.opposite_name = opposite_name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getIs_public_account() {
        return is_public_account;
    }

    public void setIs_public_account(int is_public_account) {
        this.is_public_account = is_public_account;
    }

    public int getIs_group() {
        return is_group;
    }

    public void setIs_group(int is_group) {
        this.is_group = is_group;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getMessage_state() {
        return message_state;
    }

    public void setMessage_state(int message_state) {
        this.message_state = message_state;
    }

    public String getBak_one() {
        return bak_one;
    }

    public void setBak_one(String bak_one) {
        this.bak_one = bak_one;
    }

    public String getBak_two() {
        return bak_two;
    }

    public void setBak_two(String bak_two) {
        this.bak_two = bak_two;
    }

    public String getBak_three() {
        return bak_three;
    }

    public void setBak_three(String bak_three) {
        this.bak_three = bak_three;
    }
}
