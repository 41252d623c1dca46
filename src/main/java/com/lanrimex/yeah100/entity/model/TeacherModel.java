/*
 * Wraps a Teacher with two flags for list display. isCheck, setIsCheck and setIsDelete read and
 * write the same two fields as isChecked, setChecked and setDelete, so either set of accessors can
 * be used.
 */
package com.lanrimex.yeah100.entity.model;

import com.lanrimex.yeah100.entity.marking.Teacher;

import java.io.Serializable;

public class TeacherModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private Teacher teacher;
    private boolean isChecked;
    /**
     * Starts true, while isChecked starts false.
     */
    private boolean isDelete = true;

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * 同isChecked()
     */
    public boolean isCheck() {
        return isChecked;
    }

    /**
     * 同setChecked(boolean)
     */
    public void setIsCheck(boolean check) {
        this.isChecked = check;
    }

    /**
     * 同setDelete(boolean)
     */
    public void setIsDelete(boolean delete) {
        this.isDelete = delete;
    }
}
