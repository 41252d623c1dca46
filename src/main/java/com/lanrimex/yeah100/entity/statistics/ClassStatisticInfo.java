/*
 * Read-only score statistics for one class. Size and scores are kept as strings and only the pass
 * rate is a float. The five subtotal fields split students into the bands below 60, 60 to 70, 70
 * to 80, 80 to 90 and 90 up, each band including its lower bound.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 一个班级的成绩统计
 */
public class ClassStatisticInfo {
    /**
     * 班级名称
     */
    private String className;
    /**
     * 班级人数
     */
    private String classSize;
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
    /**
     * 及格率(百分数)
     */
    private float passRate;
    /**
     * 成绩小于60分的人数
     */
    private String subtotalLessThan60;
    /**
     * 60<=成绩<70的人数
     */
    private String subtotal60To70;
    /**
     * 70<=成绩<80的人数
     */
    private String subtotal70To80;
    /**
     * 80<=成绩<90的人数
     */
    private String subtotal80To90;
    /**
     * 成绩>=90的人数
     */
    private String subtotal90To100;

    public String getClassName() {
        return className;
    }

    public String getClassSize() {
        return classSize;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public String getHighestScore() {
        return highestScore;
    }

    public String getLowestScore() {
        return lowestScore;
    }

    /**
     * The only numeric field in this bean; it holds a percentage, so 85.5 means 85.5 percent, not
     * 0.855.
     */
    public float getPassRate() {
        return passRate;
    }

    public String getSubtotalLessThan60() {
        return subtotalLessThan60;
    }

    public String getSubtotal60To70() {
        return subtotal60To70;
    }

    public String getSubtotal70To80() {
        return subtotal70To80;
    }

    public String getSubtotal80To90() {
        return subtotal80To90;
    }

    /**
     * Despite its name this band has no upper bound: it counts every score of 90 or more.
     */
    public String getSubtotal90To100() {
        return subtotal90To100;
    }
}
