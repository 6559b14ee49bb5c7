package com.iss.yimi.db.model;

import net.tsz.afinal.a.a.e;

/**
 * 一条聊天记录, 存于 session_history 表. Ordered by timestamp, oldest first.
 */
@e(a = "session_history")
public class SessionHistory implements Comparable<SessionHistory> {

    private int id;

    private String user_name;// 当前登录账号
    private String nick_name;// 当前用户昵称
    private String opposite_name;// 对方的昵称
    private String opposite_note_name;// 对方的备注名
    private String group_name;// 会话对方的jid(不带resource)
    private String head;// 对方头像

    private String message;// 消息内容
    private long timestamp;// 消息时间戳
    /**
     * 0 文字, 1 图片, 2 语音, 4 活动
     */
    private int msg_type;
    private int is_group;// 会话类型: 3 客服, 4 官方活动, 5 招聘会小助手
    private int send_type;// 0 自己发出, 1 收到
    private int message_state;// 0 未读, 1 已读
    private String path;// 图片或语音的本地文件
    private int emote;// 表情头像的资源id, 0 表示没有
    private int activity;// 活动图片的资源id, 0 表示没有

    private String bak_one;// 消息的packet id, 用于去重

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

    public String getOpposite_name() {
        return opposite_name;
    }

    public void setOpposite_name(String opposite_name) {
        this.opposite_name = opposite_name;
    }

    public String getOpposite_note_name() {
        return opposite_note_name;
    }

    public void setOpposite_note_name(String opposite_note_name) {
        this.opposite_note_name = opposite_note_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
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

    public int getIs_group() {
        return is_group;
    }

    public void setIs_group(int is_group) {
        this.is_group = is_group;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public int getMessage_state() {
        return message_state;
    }

    public void setMessage_state(int message_state) {
        this.message_state = message_state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getEmote() {
        return emote;
    }

    public void setEmote(int emote) {
        this.emote = emote;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public String getBak_one() {
        return bak_one;
    }

    public void setBak_one(String bak_one) {
        this.bak_one = bak_one;
    }

    @Override
    public int compareTo(SessionHistory another) {
        return timestamp < another.timestamp ? -1 : (timestamp == another.timestamp ? 0 : 1);
    }
}
