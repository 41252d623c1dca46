/*
 * Wraps an Examination with two independent flags, isChecked and isOperation, both false until
 * set; nothing here links the flags to each other or to the wrapped Examination.
 */
package com.lanrimex.yeah100.entity;

public class ExaminationModel {
    private Examination examination;
    private boolean isChecked;
    private boolean isOperation;

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public Examination getExamination() {
        return examination;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    public boolean isOperation() {
        return isOperation;
    }

    public void setIsOperation(boolean operation) {
        isOperation = operation;
    }
}
