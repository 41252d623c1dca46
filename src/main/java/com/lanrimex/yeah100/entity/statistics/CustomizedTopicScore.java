/*
 * Read-only average, highest and lowest score of a custom question group in one class; unlike
 * ClassStatisticInfo, these scores are floats rather than strings.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 自定义题目组在一个班级的得分
 */
public class CustomizedTopicScore {
    /**
     * 班级名称
     */
    private String className;
    /**
     * 平均分
     */
    private float avgScore;
    /**
     * 最高分
     */
    private float highestScore;
    /**
     * 最低分
     */
    private float lowestScore;

    public String getClassName() {
        return className;
    }

    public float getAvgScore() {
        return avgScore;
    }

    public float getHighestScore() {
        return highestScore;
    }

    public float getLowestScore() {
        return lowestScore;
    }
}
