/*
 * Describes a topic on a paper by name, numeric type, first and last question number and Float
 * point values. getTopicTypeText and the one-argument getTopicType translate between the type
 * codes 1, 2 and 3 and the labels 单选题, 多选题 and 主观题, with anything else mapping to an empty string
 * or null respectively.
 */
package com.lanrimex.yeah100.entity.marking;

import java.io.Serializable;

/**
 *
 * @describe 题，
 * 题类型：
 *        单选题(1),多选题（2），主观题（3）
 *
 */
public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 题名
     * 例如： 选择题（一）  选择题（二）  作文题
     */
    private String topicName;
    /**
     * 题类型
     */
    private Integer topicType;
    /**
     * 题起始编号
     * 例如： 1  11
     */
    private Integer topicBegin;
    /**
     * 题结束编号
     */
    private Integer topicEnd;
    /**
     * 题总分数
     * 例如：10  20
     */
    private Float topicPoint;
    /**
     * 题部分分数
     */
    private Float topicPartPoint;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public Integer getTopicType() {
        return topicType;
    }

    public void setTopicType(Integer topicType) {
        this.topicType = topicType;
    }

    public Integer getTopicBegin() {
        return topicBegin;
    }

    public void setTopicBegin(Integer topicBegin) {
        this.topicBegin = topicBegin;
    }

    public Integer getTopicEnd() {
        return topicEnd;
    }

    public void setTopicEnd(Integer topicEnd) {
        this.topicEnd = topicEnd;
    }

    public Float getTopicPoint() {
        return topicPoint;
    }

    public void setTopicPoint(Float topicPoint) {
        this.topicPoint = topicPoint;
    }

    public Float getTopicPartPoint() {
        return topicPartPoint;
    }

    public void setTopicPartPoint(Float topicPartPoint) {
        this.topicPartPoint = topicPartPoint;
    }

    public String getTopicTypeText() {
        String topicTypeText = "";
        // getTopicType returns an Integer that is unboxed for the comparison, so a null type
        // throws NullPointerException before any branch is chosen; a code such as 4 matches no
        // branch and yields the empty string, while type 3 yields 主观题.
        if (getTopicType() == 1) {
            topicTypeText = "单选题";
        } else if (getTopicType() == 2){
            topicTypeText = "多选题";
        } else if (getTopicType() == 3){
            topicTypeText = "主观题";
        }
        return topicTypeText;
    }

    public Integer getTopicType(String topicTypeText) {
        // Matches labels exactly and case-sensitively; an unknown label returns null, and a null
        // argument throws NullPointerException at the first equals. Example: "多选题" gives 2.
        Integer topicType = null;
        if (topicTypeText.equals("单选题")) {
            topicType = 1;
        } else if (topicTypeText.equals("多选题")){
            topicType = 2;
        } else if (topicTypeText.equals("主观题")){
            topicType = 3;
        }
        return topicType;
    }

    @Override
    public String toString() {
        return "Topic{" +
                "topicName='" + topicName + '\'' +
                ", topicType=" + topicType +
                ", topicBegin=" + topicBegin +
                ", topicEnd=" + topicEnd +
                ", topicPoint=" + topicPoint +
                ", topicPartPoint=" + topicPartPoint +
                '\'' +
                '}';
    }
}
