/*
 * Read-only summary of one student's result in one exam: total score, class and grade rank, the
 * exam's average, highest and lowest score, the teacher's remark and a list of past rankings.
 * Every score and rank is a string, so numeric comparisons need parsing first.
 */
package com.lanrimex.yeah100.entity.statistics;

import java.util.List;

/**
 * 学生一次考试的成绩汇总
 */
public class StudentGradeInfo {
    /**
     * 总分
     */
    private String totalScore;
    /**
     * 班级排名
     */
    private String classRanking;
    /**
     * 年级排名
     */
    private String gradeRanking;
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
     * 老师评语
     */
    private String comment;
    /**
     * 历次排名
     */
    private List<LastRankings> lastRankings;

    public String getTotalScore() {
        return totalScore;
    }

    public String getClassRanking() {
        return classRanking;
    }

    public String getGradeRanking() {
        return gradeRanking;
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

    public String getComment() {
        return comment;
    }

    public List<LastRankings> getLastRankings() {
        return lastRankings;
    }
}
