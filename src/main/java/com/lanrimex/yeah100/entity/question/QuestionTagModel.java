/*
 * Pairs a QuestionTag with a checked flag, false until set, so a tag and whether it is selected
 * are stored and passed around together.
 */
package com.lanrimex.yeah100.entity.question;

import java.io.Serializable;

public class QuestionTagModel implements Serializable {
    private QuestionTag questionTag;
    private boolean isChecked;

    public QuestionTag getQuestionTag() {
        return questionTag;
    }

    public void setQuestionTag(QuestionTag questionTag) {
        this.questionTag = questionTag;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}
