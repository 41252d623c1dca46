/*
 * Wraps a Teacher with a check flag that starts false and a delete flag that starts true; as a
 * Serializable class it needs a non-null Teacher to be serializable too.
 */
package com.lanrimex.yeah100.entity.marking;

import java.io.Serializable;

public class TeacherModel implements Serializable {
    private boolean isCheck;
    private boolean isDelete = true;
    private Teacher teacher;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        isCheck = check;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean delete) {
        isDelete = delete;
    }
}
