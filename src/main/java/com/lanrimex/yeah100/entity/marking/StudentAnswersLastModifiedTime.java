/*
 * Read-only pair of a student id and that student's answer last modified time, kept as a string.
 */
package com.lanrimex.yeah100.entity.marking;

/**
 * 学生答案的最后修改时间(服务器 "studentAnswersLastModifiedTimes" 数组中的一项)
 */
public class StudentAnswersLastModifiedTime {
    /**
     * 学生id
     */
    private String studentId;
    /**
     * 最后修改时间
     */
    private String lastModifiedTime;

    public String getStudentId() {
        return studentId;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }
}
