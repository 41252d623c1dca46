/*
 * Serializable custom question type covering a range of question numbers, given by an id, a name
 * and begin and end numbers, all settable.
 */
package com.lanrimex.yeah100.entity;

import java.io.Serializable;

/**
 * 自定义题型统计：题型名称及起止题号。
 */
public class TopicCustomizeds implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    private String id;

    /**
     * 题型名称
     */
    private String topicTypeName;

    /**
     * 开始题号
     */
    private Integer begin;

    /**
     * 结束题号
     */
    private Integer end;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicTypeName() {
        return topicTypeName;
    }

    public void setTopicTypeName(String topicTypeName) {
        this.topicTypeName = topicTypeName;
    }

    /**
     * Begin and end are boxed Integers, so either may be null when unset and unboxing them without
     * a check throws NullPointerException.
     */
    public Integer getBegin() {
        return begin;
    }

    public void setBegin(Integer begin) {
        this.begin = begin;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }
}
