package com.iss.yimi.activity.service.model;

import java.io.Serializable;

/**
 * 对一条说说的赞
 */
public class Praise implements Serializable {
    private static final long serialVersionUID = 1L;

    private String praise_id;// 赞的id, 取消赞时提交
    private String account;// 点赞用户账号
    private String user_name;// 点赞用户昵称
    /**
     * Set only when the reply carries an avatar; otherwise it stays "".
     */
    private String head_portrait = "";// 点赞用户头像

    public String getPraise_id() {
        return praise_id;
    }

    public void setPraise_id(String praise_id) {
        this.praise_id = praise_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }
}
