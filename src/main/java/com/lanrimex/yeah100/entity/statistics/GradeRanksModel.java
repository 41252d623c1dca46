/*
 * Wraps a GradeRanks entry with a checked flag, false until set, so the entry and its selection
 * state travel as one object.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 年级排行
 */
public class GradeRanksModel {
    private GradeRanks gradeRanks;
    private boolean isChecked;

    public GradeRanks getGradeRanks() {
        return gradeRanks;
    }

    public void setGradeRanks(GradeRanks gradeRanks) {
        this.gradeRanks = gradeRanks;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}
