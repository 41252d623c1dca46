/*
 * Plain name holder for one city, set and read through its accessors.
 */
package com.lanrimex.yeah100.entity;

/**
 * 城市（省份下的城市，由 assets/province.xml 解析）。
 */
public class City {

    /**
     * 城市名称
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
