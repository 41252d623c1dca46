/*
 * Holds only a student's name, read back through a single getter.
 */
package com.lanrimex.yeah100.entity;

/**
 * 答错某题的学生。
 */
public class QuestionStudent {

    /**
     * 学生姓名
     */
    private String studentName;

    public String getStudentName() {
        return studentName;
    }
}
