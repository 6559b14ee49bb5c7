package com.iss.yimi.model;

import org.json.JSONObject;

/**
 * The logged-in user as the login responses and the profile screens describe it. UserManager
 * stores it (with Gson, so the field names are the stored names) to keep the login across
 * restarts.
 */
public class User {

    private String account;
    private String user_token;
    /** Not in the login JSON: set from what was typed, or from the third-party login reply. */
    private String password;
    private String nick_name;
    private String avatar;
    private String mobile;
    private String user_name;
    /** 1 man, 2 woman, 0 unknown. */
    private int sex;
    /** Option id of the education list. */
    private int education;
    private String birthday;
    private String qiye;
    private String qiye_id;
    private String qq;
    private String weibo;
    private String signature;
    /** 1-based id of the job-search status options. */
    private int job_status;
    private String home_province;
    private String home_city;
    private String live_province;
    private String live_city;
    /** City id of the hoped-for work place (sent to the server as "target_area"). */
    private String area;
    /** Login source reported back with the login state. */
    private int source;

    /**
     * Fills the fields from a login reply; missing keys give "" or 0. The password is not part of
     * the reply and is left as it is.
     */
    public void JsonToObject(JSONObject json) {
        account = json.optString("account", "");
        user_token = json.optString("user_token", "");
        nick_name = json.optString("nick_name", "");
        avatar = json.optString("avatar", "");
        mobile = json.optString("mobile", "");
        user_name = json.optString("user_name", "");
        sex = json.optInt("sex", 0);
        education = json.optInt("education", 0);
        birthday = json.optString("birthday", "");
        qiye = json.optString("qiye", "");
        qiye_id = json.optString("qiye_id", "");
        qq = json.optString("qq", "");
        weibo = json.optString("weibo", "");
        signature = json.optString("signature", "");
        job_status = json.optInt("job_status", 0);
        home_province = json.optString("home_province", "");
        home_city = json.optString("home_city", "");
        live_province = json.optString("live_province", "");
        live_city = json.optString("live_city", "");
        area = json.optString("target_area", "");
        source = json.optInt("source", 0);
    }

    public String getAccount() {
        return account;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getEducatioin() {
        return education;
    }

    public void setEducatioin(int education) {
        this.education = education;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQiye() {
        return qiye;
    }

    public void setQiye(String qiye) {
        this.qiye = qiye;
    }

    public String getQiyeId() {
        return qiye_id;
    }

    public void setQiyeId(String qiye_id) {
        this.qiye_id = qiye_id;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getJob_status() {
        return job_status;
    }

    public void setJob_status(int job_status) {
        this.job_status = job_status;
    }

    public String getHome_province() {
        return home_province;
    }

    public void setHome_province(String home_province) {
        this.home_province = home_province;
    }

    public String getHome_city() {
        return home_city;
    }

    public void setHome_city(String home_city) {
        this.home_city = home_city;
    }

    public String getLive_province() {
        return live_province;
    }

    public void setLive_province(String live_province) {
        this.live_province = live_province;
    }

    public String getLive_city() {
        return live_city;
    }

    public void setLive_city(String live_city) {
        this.live_city = live_city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getSource() {
        return source;
    }
}
