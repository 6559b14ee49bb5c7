package com.iss.yimi.activity.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 弥村圈的一条说说. Filled by TalkJsonParser; passed between screens as a Serializable, so the
 * photos, praises and comments it holds are Serializable too.
 */
public class MiCunItemModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String talk_id;// 说说id
    private String account;// 发布人账号
    private String username;// 发布人昵称
    private String head_portrait;// 发布人头像地址
    private String grade_type;// 发布人等级
    private String content;// 说说内容
    private String show_date;// 显示的发布时间
    private String read_time;// 阅读次数
    private String talk_type;// 说说类型
    private String share_count;// 分享数
    private String praise_count;// 点赞数
    private String comment_count;// 评论数

    private List<Photo> photo_list = new ArrayList<Photo>();
    private List<Praise> praise_list = new ArrayList<Praise>();
    private List<Comment> comment_list = new ArrayList<Comment>();

    /**
     * The current user's own praise of this talk, or null when the user has not praised it.
     */
    private Praise praise;

    /**
     * Whether the current user has commented on this talk.
     */
    private boolean hasComment;

    public String getTalk_id() {
        return talk_id;
    }

    public void setTalk_id(String talk_id) {
        this.talk_id = talk_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getGrade_type() {
        return grade_type;
    }

    public void setGrade_type(String grade_type) {
        this.grade_type = grade_type;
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

    public String getRead_time() {
        return read_time;
    }

    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }

    public String getTalk_type() {
        return talk_type;
    }

    public void setTalk_type(String talk_type) {
        this.talk_type = talk_type;
    }

    public String getShare_count() {
        return share_count;
    }

    public void setShare_count(String share_count) {
        this.share_count = share_count;
    }

    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public List<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(List<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public List<Praise> getPraise_list() {
        return praise_list;
    }

    public void setPraise_list(List<Praise> praise_list) {
        this.praise_list = praise_list;
    }

    public List<Comment> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }

    public Praise getPraise() {
        return praise;
    }

    public void setPraise(Praise praise) {
        this.praise = praise;
    }

    public void sethasComment(boolean hasComment) {
        this.hasComment = hasComment;
    }

    /**
     * The same talk (same talk_id): a model handed back from the detail screen is a copy, and the
     * lists find the row it replaces with indexOf.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MiCunItemModel && talk_id != null && talk_id.equals(((MiCunItemModel) o).talk_id);
    }

    @Override
    public int hashCode() {
        return talk_id == null ? 0 : talk_id.hashCode();
    }
}
