package com.iss.yimi.activity.msg.model;

import java.util.ArrayList;

/**
 * 工作通知列表中的一条通知
 */
public class WorknotificationItem {

    private String apply_id;// 报名id
    private String create_time;// 创建时间, 翻页时作为游标
    private String show_time;// 显示时间
    private String user_name;// 报名人
    private String company_id;
    private String company_name;
    private String job_id;
    private String job_name;
    private String charge;// 收费
    private String cancel;// 取消状态, 0 不可取消, 1 可取消, 2/3 已取消
    private String type;// 通知类型
    private int dealer_type;
    private String tip_content;// 提示
    private String cash_back_content;// 返现说明
    private String notice_content;// 通知内容

    /**
     * Each entry is a pair: the label at index 0 and its content at index 1.
     */
    private ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();

    // 面试地点的导航信息
    private String gps_destination;
    private double gps_lon;
    private double gps_lat;
    private String gps_city;

    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getShow_time() {
        return show_time;
    }

    public void setShow_time(String show_time) {
        this.show_time = show_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUuser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDealer_type(int dealer_type) {
        this.dealer_type = dealer_type;
    }

    public String getTip_content() {
        return tip_content;
    }

    public void setTip_content(String tip_content) {
        this.tip_content = tip_content;
    }

    public String getCash_back_content() {
        return cash_back_content;
    }

    public void setCash_back_content(String cash_back_content) {
        this.cash_back_content = cash_back_content;
    }

    public String getNotice_content() {
        return notice_content;
    }

    public void setNotice_content(String notice_content) {
        this.notice_content = notice_content;
    }

    public ArrayList<ArrayList<String>> getLists() {
        return lists;
    }

    public void addList(ArrayList<String> item) {
        lists.add(item);
    }

    public String getGps_destination() {
        return gps_destination;
    }

    public void setGps_destination(String gps_destination) {
        this.gps_destination = gps_destination;
    }

    public double getGps_lon() {
        return gps_lon;
    }

    public void setGps_lon(double gps_lon) {
        this.gps_lon = gps_lon;
    }

    public double getGps_lat() {
        return gps_lat;
    }

    public void setGps_lat(double gps_lat) {
        this.gps_lat = gps_lat;
    }

    public void setGps_city(String gps_city) {
        this.gps_city = gps_city;
    }
}
