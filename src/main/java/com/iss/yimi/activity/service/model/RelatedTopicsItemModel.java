package com.iss.yimi.activity.service.model;

/**
 * 相关话题(微聚)列表中的一条说说
 */
public class RelatedTopicsItemModel {

    private String talk_id;// 说说id
    private String username;// 发布人昵称
    private String head_portrait;// 发布人头像, 取自 avatar
    private String content;// 说说内容
    private String show_date;// 显示的发布时间

    public String getTalk_id() {
        return talk_id;
    }

    public void setTalk_id(String talk_id) {
        this.talk_id = talk_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShow_date() {
        return show_date;
    }

    public void setShow_date(String show_date) {
        this.show_date = show_date;
    }
}
