/*
 * Serializable record of a country or region name, a sort order string and a dialing zone code.
 */
package com.lanrimex.yeah100.entity;

import java.io.Serializable;

/**
 * 国家/地区及其区号（短信验证用）。
 */
public class CountryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 国家名称
     */
    private String name;

    /**
     * 排序号
     */
    private String order;

    /**
     * 区号，如 "86"
     */
    private String zone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The order value has a setter but no getter, so it is only written in this class.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
