package com.iss.yimi.db.model;

import java.io.Serializable;

import net.tsz.afinal.a.a.e;

/**
 * 省份, 存于 hat_province 表, 由 WorkAreaOperate 按服务器下发的地区数据增删改
 */
@e(a = "hat_province")
public class Province implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String provinceID;// 省份编码
    private String province;// 省份名称

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
