package com.iss.yimi.db.model;

import net.tsz.afinal.a.a.e;

/**
 * 弥村广场说说的本地缓存, 存于 micun_plaza 表(由 DbManager 建表, 以 talk_id 为主键).
 * content 是整条说说的原始json. The table has no id column, so this class has no id field.
 */
@e(a = "micun_plaza")
public class MicunPlaza {

    private String talk_id;// 说说id
    private String content;// 说说的json
    private String remark;// 预留

    public String getTalk_id() {
        return talk_id;
    }

    public void setTalk_id(String talk_id) {
        this.talk_id = talk_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
