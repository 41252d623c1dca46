/*
 * Province with a name and a list of City children, filled through setters.
 */
package com.lanrimex.yeah100.entity;

import java.util.List;

/**
 * 省份（由 assets/province.xml 解析），含其下的城市。
 */
public class Province {

    /**
     * 省份名称
     */
    private String name;

    /**
     * 城市列表
     */
    private List<City> cites;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself; it is null if setCites was never called.
     */
    public List<City> getCites() {
        return cites;
    }

    public void setCites(List<City> cites) {
        this.cites = cites;
    }
}
