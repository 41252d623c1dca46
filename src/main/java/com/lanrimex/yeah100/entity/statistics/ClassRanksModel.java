/*
 * Wraps a ClassRanks entry with a checked flag, false until set, so the entry and its selection
 * state travel as one object.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 班级排行
 */
public class ClassRanksModel {
    private ClassRanks classRanks;
    private boolean isChecked;

    public ClassRanks getClassRanks() {
        return classRanks;
    }

    public void setClassRanks(ClassRanks classRanks) {
        this.classRanks = classRanks;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}
