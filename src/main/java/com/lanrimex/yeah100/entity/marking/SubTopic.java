/*
 * Describes one sub-question node with string ids for itself, its parent and its topic, plus
 * numbering and integer point values, all plain fields with getters and setters. The parent id
 * starts as "-1" unless setpId replaces it, while every other string field starts null and every
 * int field starts at zero. Numbering bounds are kept as strings here, so comparing them as
 * numbers needs parsing by the caller.
 */
package com.lanrimex.yeah100.entity.marking;

import java.io.Serializable;

/**
 * 小题实体类
 * SubTopic:父节点Id默认为-1
 */
public class SubTopic implements Serializable {
    private String id;
    /**
     * The value "-1" marks a node with no parent; being a String, it must be compared with equals
     * rather than ==.
     */
    private String pId = "-1";
    private String subTopicId;
    private String topicId;
    private String topicName;
    /**
     * Stored as a String, unlike the int numbering fields in TopicNew, so an unset value is null
     * rather than zero.
     */
    private String topicBegin;
    private String topicEnd;// 题目的终点题号
    private int topicPartPoint;
    private int totalPoint;// 题目总分
    private int subTopicType;
    private int isComposition;
    private int subPoint;// 题目小题分数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getSubTopicId() {
        return subTopicId;
    }

    public void setSubTopicId(String subTopicId) {
        this.subTopicId = subTopicId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicBegin() {
        return topicBegin;
    }

    public void setTopicBegin(String topicBegin) {
        this.topicBegin = topicBegin;
    }

    public String getTopicEnd() {
        return topicEnd;
    }

    public void setTopicEnd(String topicEnd) {
        this.topicEnd = topicEnd;
    }

    public int getSubTopicType() {
        return subTopicType;
    }

    public void setSubTopicType(int subTopicType) {
        this.subTopicType = subTopicType;
    }

    public int getIsComposition() {
        return isComposition;
    }

    public void setIsComposition(int isComposition) {
        this.isComposition = isComposition;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public int getTopicPartPoint() {
        return topicPartPoint;
    }

    public void setTopicPartPoint(int topicPartPoint) {
        this.topicPartPoint = topicPartPoint;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getSubPoint() {
        return subPoint;
    }

    public void setSubPoint(int subPoint) {
        this.subPoint = subPoint;
    }
}
