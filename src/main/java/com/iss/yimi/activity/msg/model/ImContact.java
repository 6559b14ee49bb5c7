package com.iss.yimi.activity.msg.model;

import com.github.promeg.pinyinhelper.Pinyin;
import com.iss.yimi.activity.msg.contact.ContactManager;

import net.tsz.afinal.a.a.e;

/**
 * 通讯录中的一个好友(roster条目), 按 owner(当前登录账号) 保存在本地库中
 */
@e(a = "im_contact")
public class ImContact implements Comparable<ImContact>, Cloneable {

    private int id;

    private String JID;// 好友的jid, 不带resource
    private String name;// 好友在roster中的名称
    private String from;// 出席信息的发送方
    private String status;// 出席信息的状态文字
    private int size;// 所在分组数
    private boolean available;// 是否在线
    private String type;// 订阅类型, 如 both
    private String owner;// 所属的登录账号

    public String getJID() {
        return JID;
    }

    public void setJID(String JID) {
        this.JID = JID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * The subscription type is kept by its name, e.g. "both".
     */
    public void setType(Object type) {
        this.type = type == null ? null : type.toString();
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public ImContact clone() {
        try {
            return (ImContact) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Orders contacts by the pinyin of the name they are shown under (the remark, else the user's
     * nick name, else the account), the same text the contact list takes its section letters from.
     */
    @Override
    public int compareTo(ImContact another) {
        return sortKey().compareTo(another.sortKey());
    }

    private String sortKey() {
        String text = JID == null ? "" : ContactManager.getInstance().getLocalDisplayName(JID);
        return Pinyin.toPinyin(text).toUpperCase();
    }
}
