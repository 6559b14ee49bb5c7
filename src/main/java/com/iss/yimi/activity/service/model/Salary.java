package com.iss.yimi.activity.service.model;

/**
 * 一个月的工资条: 发薪企业、年月和实发工资
 */
public class Salary {

    private Company company;// 发薪企业
    private int year;// 年
    private int month;// 月
    private double real_salary;// 实发工资(元)

    public Company getCompany() {
        return company;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public double getReal_salary() {
        return real_salary;
    }
}
