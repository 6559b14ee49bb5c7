package com.iss.yimi.activity.msg.model;

/**
 * 弥米用户资料, 由好友列表接口返回的json经Gson直接转换而来
 */
public class ImYimiUser {

    private String account;// 账号
    private String nick_name;// 昵称
    private String contact_name;// 备注名
    private String avatar;// 头像地址

    public String getAccount() {
        return account;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getAvatar() {
        return avatar;
    }
}
