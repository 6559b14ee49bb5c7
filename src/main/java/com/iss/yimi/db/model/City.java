package com.iss.yimi.db.model;

import java.io.Serializable;

import net.tsz.afinal.a.a.e;

/**
 * 城市, 存于 hat_city 表. father 是所属省份的 provinceID
 */
@e(a = "hat_city")
public class City implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String cityID;// 城市编码
    private String city;// 城市名称
    private String father;// 所属省份编码

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFather() {
        return father;
    }

    public void setFather(String father) {
        this.father = father;
    }
}
