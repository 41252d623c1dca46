/*
 * Read-only result for one class: its id, name and list of student scores. Each StudentScoreInfo
 * also carries its own class id and name.
 */
package com.lanrimex.yeah100.entity.statistics;

import java.util.List;

/**
 * 一个班级的学生成绩列表
 */
public class ClassScoreInfo {
    /**
     * 班级id
     */
    private String classId;
    /**
     * 班级名称
     */
    private String className;
    /**
     * 学生成绩
     */
    private List<StudentScoreInfo> studentScores;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public List<StudentScoreInfo> getStudentScores() {
        return studentScores;
    }
}
