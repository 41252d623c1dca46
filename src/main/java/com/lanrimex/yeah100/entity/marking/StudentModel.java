/*
 * List row pairing a Student with the name of its class, so a flat student list can show class
 * names without reaching back to a class object.
 */
package com.lanrimex.yeah100.entity.marking;

/**
 * 学生列表的一行：学生及其所在班级名称
 */
public class StudentModel {
    private Student student;
    private String className;

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
