/*
 * One student's score row. Class id and class name are the only fields with setters, so they are
 * the only ones code can assign through this class; every other field is read-only here.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 一个学生的成绩
 */
public class StudentScoreInfo {
    /**
     * 班级id
     */
    private String classId;
    /**
     * 班级名称
     */
    private String className;
    /**
     * 学号
     */
    private String studentNo;
    /**
     * 姓名
     */
    private String studentName;
    /**
     * 总分
     */
    private String score;
    /**
     * 班级排名
     */
    private String classRanking;
    /**
     * 年级排名
     */
    private String gradeRanking;
    /**
     * 答题状态(StudentStatus.text)
     */
    private String status;

    /**
     * There is no matching getClassId, so a value set here cannot be read back through this
     * class's methods.
     */
    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getScore() {
        return score;
    }

    public String getClassRanking() {
        return classRanking;
    }

    public String getGradeRanking() {
        return gradeRanking;
    }

    /**
     * Returns the status as display text, not as an enum, so it has to be compared as a string.
     */
    public String getStatus() {
        return status;
    }
}
