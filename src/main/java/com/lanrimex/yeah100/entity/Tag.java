/*
 * Serializable knowledge tag with a string id and name, read through getters, used by the tag
 * lists in Book and QuestionDetails.
 */
package com.lanrimex.yeah100.entity;

import java.io.Serializable;

/**
 * 知识点标签实体类。
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 标签id
     */
    private String id;

    /**
     * 标签名称
     */
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
