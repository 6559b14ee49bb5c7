package com.iss.yimi.db.model;

import net.tsz.afinal.a.a.e;

/**
 * 推送下来的弥村圈动态, 存于 micun_update 表(由 DbManager 建表), 按登录账号 user_name 区分
 */
@e(a = "micun_update")
public class MicunUpdate {

    private int id;
    private String content;// 动态的json
    private String user_name;// 所属的登录账号
    private String remark;// 预留

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "MicunUpdate{id=" + id + ", user_name=" + user_name + ", content=" + content + "}";
    }
}
