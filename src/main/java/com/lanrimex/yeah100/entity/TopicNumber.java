/*
 * Read-only pair of a question number and a flag string, both kept as text.
 */
package com.lanrimex.yeah100.entity;

/**
 * 考试的题号（自定义题型统计选择起止题号用）。
 */
public class TopicNumber {

    /**
     * 题号
     */
    private String topicNo;

    /**
     * 标志："1" 或 "2"
     */
    private String flag;

    public String getTopicNo() {
        return topicNo;
    }

    public String getFlag() {
        return flag;
    }
}
