/*
 * Score statistics for one subjective question group covering question numbers begin to end. All
 * values are strings, and every field except standardScore has a setter, so the full mark can only
 * be read through this class.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 主观题得分统计
 */
public class SubjectiveTopic {
    /**
     * 题目名称
     */
    private String topicName;
    /**
     * 起始题号
     */
    private String begin;
    /**
     * 结束题号
     */
    private String end;
    /**
     * 满分
     */
    private String standardScore;
    /**
     * 平均分
     */
    private String avgScore;
    /**
     * 最高分
     */
    private String highestScore;
    /**
     * 最低分
     */
    private String lowestScore;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getBegin() {
        return begin;
    }

    /**
     * Begin and end are strings, so comparing them as text puts "10" before "9"; parse them to
     * order or test a range.
     */
    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStandardScore() {
        return standardScore;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public String getHighestScore() {
        return highestScore;
    }

    public void setHighestScore(String highestScore) {
        this.highestScore = highestScore;
    }

    public String getLowestScore() {
        return lowestScore;
    }

    public void setLowestScore(String lowestScore) {
        this.lowestScore = lowestScore;
    }
}
