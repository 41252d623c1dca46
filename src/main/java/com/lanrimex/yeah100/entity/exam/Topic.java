/*
 * Serializable description of one block of questions: name, type code, start and end numbers,
 * total points and part points. The two conversion methods map type codes 1, 2 and 3 to and from
 * the labels 单选题, 多选题 and 主观题. Unknown input gives "" in one direction and null in the other.
 */
package com.lanrimex.yeah100.entity.exam;

import java.io.Serializable;

/**
 * 选题实体类。
 */
public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 题目
     */
    private String topicName;

    /**
     * 题目类型
     */
    private Integer topicType;

    /**
     * 起始
     */
    private Integer topicBegin;
    /**
     * 终止
     */
    private Integer topicEnd;
    /**
     * 总分
     */
    private Float topicPoint;
    /**
     * 细分
     */
    private java.lang.Float topicPartPoint;

    /**
     * 获取 题目
     */
    public String getTopicName() {
        return topicName;
    }

    /**
     * 设置 题目
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * 获取 题目类型
     */
    public Integer getTopicType() {
        return topicType;
    }

    /**
     * 设置 题目类型
     */
    public void setTopicType(Integer topicType) {
        this.topicType = topicType;
    }

    /**
     * 获取 起始
     */
    public Integer getTopicBegin() {
        return topicBegin;
    }

    /**
     * 设置 起始
     */
    public void setTopicBegin(Integer topicBegin) {
        this.topicBegin = topicBegin;
    }

    /**
     * 获取 终止
     */
    public Integer getTopicEnd() {
        return topicEnd;
    }

    /**
     * 设置 终止
     */
    public void setTopicEnd(Integer topicEnd) {
        this.topicEnd = topicEnd;
    }

    /**
     * 获取 总分
     */
    public Float getTopicPoint() {
        return topicPoint;
    }

    /**
     * 设置 总分
     */
    public void setTopicPoint(Float topicPoint) {
        this.topicPoint = topicPoint;
    }

    /**
     * 获取 细分
     */
    public java.lang.Float getTopicPartPoint() {
        return topicPartPoint;
    }

    /**
     * 设置 细分
     */
    public void setTopicPartPoint(java.lang.Float topicPartPoint) {
        this.topicPartPoint = topicPartPoint;
    }

    /**
     * 题目类型文本。
     * @return 题目文本
     */
    public String getTopicTypeText() {
        String rs = "";

        // Each comparison unboxes topicType, so a null type throws NullPointerException. Any code
        // other than 1 to 3 yields "". For example, topicType 2 gives 多选题.
        if (getTopicType() == 1)
            rs = "单选题";
        else if (getTopicType() == 2)
            rs = "多选题";
        else if (getTopicType() == 3)
            rs = "主观题";

        return rs;
    }

    /**
     * 获取试题类型。
     * @param topicTypeText 题目类型文本
     * @return 题目类型
     */
    public Integer getTopicType(String topicTypeText) {
        Integer rs = null;

        // Overloads the plain getter but only converts the label; it does not read or change
        // topicType. equals is called on the argument, so a null label throws
        // NullPointerException, and any unrecognized label, such as an empty string, returns null.
        if (topicTypeText.equals("单选题"))
            rs = 1;
        else if (topicTypeText.equals("多选题"))
            rs = 2;
        else if (topicTypeText.equals("主观题"))
            rs = 3;

        return rs;
    }
}
