/*
 * Read-only ranking of a student in one past exam, where the date and both ranks are strings, so
 * ranks must be parsed before they are compared.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 学生历次考试的排名
 */
public class LastRankings {
    /**
     * 考试日期(yyyy-MM-dd)
     */
    private String date;
    /**
     * 班级排名
     */
    private String classRanking;
    /**
     * 年级排名
     */
    private String gradeRanking;

    public String getDate() {
        return date;
    }

    public String getClassRanking() {
        return classRanking;
    }

    public String getGradeRanking() {
        return gradeRanking;
    }
}
