/*
 * Serializable record of one student's answers and scores for a paper: objective and subjective
 * answer strings, paper type, date and three Float scores. Fields start from non-null defaults
 * except effectDate. getSubjectAnswers also turns null or a literal "null" into an empty string,
 * so callers can compare or append that field without null checks.
 */
package com.lanrimex.yeah100.entity.exam;

import com.lanrimex.yeah100.utils.constant.PaperType;

import java.io.Serializable;

/**
 * 试卷答案。
 */
public class StudentAnswer implements Serializable {

    /**
     * Fixed serial version, so stored copies stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 当前时间
     */
    private String effectDate;
    /**
     * 试卷样式
     */
    private String paperType = PaperType.NONE.text;
    /**
     * 客观题答案
     */
    private String objectAnswers = "";
    /**
     * 主观题答案
     */
    private String subjectAnswers = "";
    /**
     * 成绩
     */
    private java.lang.Float scores;
    /**
     * 客观题成绩
     */
    private java.lang.Float objectScores;
    /**
     * 主观题成绩
     */
    private java.lang.Float subjectScores;

    /**
     * Scores start at 0.0f rather than null, so unboxing the getters is fine until a setter passes
     * null.
     */
    public StudentAnswer() {
        this.paperType = PaperType.NONE.text;
        scores = 0.0f;
        objectScores = 0.0f;
        subjectScores = 0.0f;
    }

    public String getObjectAnswers() {
        return objectAnswers;
    }

    public void setObjectAnswers(String objectAnswers) {
        this.objectAnswers = objectAnswers;
    }

    /**
     * Normalizes in place. A null value, or "null" in any letter case, is replaced by "", and it
     * stays replaced for later calls. The other getters return fields exactly as stored.
     */
    public String getSubjectAnswers() {
        if (subjectAnswers == null || subjectAnswers.equalsIgnoreCase("null"))
            subjectAnswers = "";
        return subjectAnswers;
    }

    public void setSubjectAnswers(String subjectAnswers) {
        this.subjectAnswers = subjectAnswers;
    }

    public String getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(String effectDate) {
        this.effectDate = effectDate;
    }

    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public java.lang.Float getScores() {
        return scores;
    }

    public void setScores(java.lang.Float scores) {
        this.scores = scores;
    }

    public java.lang.Float getObjectScores() {
        return objectScores;
    }

    public void setObjectScores(java.lang.Float objectScores) {
        this.objectScores = objectScores;
    }

    public java.lang.Float getSubjectScores() {
        return subjectScores;
    }

    public void setSubjectScores(java.lang.Float subjectScores) {
        this.subjectScores = subjectScores;
    }
}
