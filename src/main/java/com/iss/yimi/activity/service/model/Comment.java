/*
 * Serializable value object for one comment on a talk: who wrote it, its text and, when it answers
 * another comment, the target account, name and comment id, with a grade type for each side.
 * TalkJsonParser.parseComment fills it field by field. CommentListService has Gson map JSON keys
 * straight onto these field names, so renaming a field stops that key from being read.
 */
package com.iss.yimi.activity.service.model;

import java.io.Serializable;

public class Comment implements Serializable{
    private static final long serialVersionUID = 1L;
    private String comment_id; //评论id
    private String account; //发表评论用户
    private String comment_user; //发表评论用户名
    private String account_grade_type;
    private String content; //评论内容
    private String reply_account; //回复用户
    private String reply_user; //被回复用户
    /**
     * TalkJsonParser sets this to null, not an empty string, when the JSON has no reply_commentid;
     * reply_account and reply_user follow the same rule.
     */
    private String reply_commentid;
    /**
     * Unlike the other reply fields, TalkJsonParser sets this to the empty string when the key is
     * missing.
     */
    private String reply_account_grade_type;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getComment_user() {
        return comment_user;
    }

    public void setComment_user(String comment_user) {
        this.comment_user = comment_user;
    }

    public String getAccount_grade_type() {
        return account_grade_type;
    }

    public void setAccount_grade_type(String account_grade_type) {
        this.account_grade_type = account_grade_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply_account() {
        return reply_account;
    }

    public void setReply_account(String reply_account) {
        this.reply_account = reply_account;
    }

    public String getReply_user() {
        return reply_user;
    }

    public void setReply_user(String reply_user) {
        this.reply_user = reply_user;
    }

    public String getReply_commentid() {
        return reply_commentid;
    }

    public void setReply_commentid(String reply_commentid) {
        this.reply_commentid = reply_commentid;
    }

    public String getReply_account_grade_type() {
        return reply_account_grade_type;
    }

    public void setReply_account_grade_type(String reply_account_grade_type) {
        this.reply_account_grade_type = reply_account_grade_type;
    }
}
