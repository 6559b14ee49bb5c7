package com.iss.yimi.db.model;

import net.tsz.afinal.a.a.e;

/**
 * 区县, 存于 hat_area 表. father 是所属城市的 cityID
 */
@e(a = "hat_area")
public class Area {

    private int id;
    private String areaID;// 区县编码
    private String area;// 区县名称
    private String father;// 所属城市编码

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaID() {
        return areaID;
    }

    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFather() {
        return father;
    }

    public void setFather(String father) {
        this.father = father;
    }
}
