package com.iss.yimi.db.model;

import net.tsz.afinal.a.a.e;

/**
 * 一条聊天记录, 存于 session_history 表; the columns it shares with a session are Session's. Ordered by
 * timestamp, oldest first.
 */
@e(a = "session_history")
public class SessionHistory extends Session implements Comparable<SessionHistory> {

    private int send_type;// 0 自己发出, 1 收到
    private String path;// 图片或语音的本地文件
    private int emote;// 表情头像的资源id, 0 表示没有
    private int activity;// 活动图片的资源id, 0 表示没有

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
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

    @Override
    public int compareTo(SessionHistory another) {
        return getTimestamp() < another.getTimestamp() ? -1 : (getTimestamp() == another.getTimestamp() ? 0 : 1);
    }
}
