package com.iss.yimi.activity.service.model;

/**
 * 弥村广场的一个话题标签
 */
public class MiCunTagModel {

    private String tag_id;// 标签id
    private String tag_name;// 标签名称
    private String img_url;// 标签图片地址

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
