package com.iss.yimi.db.model;

import net.tsz.afinal.a.a.e;

/**
 * 服务器下发的一条配置说明, 存于 yimi_config 表, 每个 category 一行
 */
@e(a = "yimi_config")
public class BasicConfig {

    private int id;
    private String category;// 配置分类
    private String instruction;// 说明内容

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }
}
