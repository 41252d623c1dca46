/*
 * Holds one student's scanned answers and scores as strings and Float values that callers fill
 * through setters and read back through getters. The answer strings and scores get non-null
 * defaults, so a fresh object has empty answers, the NONE paper type text and zero scores, while
 * effectDate and the two serial numbers stay null. getSubjectAnswers is the only accessor with
 * logic: it turns a null or literal "null" value into an empty string.
 */
package com.lanrimex.yeah100.entity.marking;

import com.lanrimex.yeah100.utils.constant.PaperType;

import java.io.Serializable;

/**
 *
 * @describe 学生答案
 */
public class StudentAnswer implements Serializable {

    /**
     * Fixes the version of the serialized form so saved instances still match after recompiling;
     * changing it makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 选择题答案
     */
    private String objectAnswers = "";
    /**
     * 主观题答案
     */
    private String subjectAnswers = "";
    /**
     * 答题卡生效日期
     */
    private String effectDate;
    /**
     * 试卷类型（默认：{@link PaperType} NONE）
     */
    private String paperType = PaperType.NONE.text;
    /**
     * 总分
     */
    private Float scores = 0f;
    /**
     * 客观题总分
     */
    private Float objectScores = 0f;
    /**
     * 主观题总分
     */
    private Float subjectScores = 0f;
    /**
     * 序列号
     */
    private Integer objectSerialNumber;
    private Integer subjectSerialNumber;

    public String getObjectAnswers() {
        return objectAnswers;
    }

    public void setObjectAnswers(String objectAnswers) {
        this.objectAnswers = objectAnswers;
    }

    public String getSubjectAnswers() {
        // Treats a missing value and the text "null" in any letter case as empty, and writes the
        // empty string back into the field, so a later toString also shows it as empty.
        if (subjectAnswers == null || subjectAnswers.equalsIgnoreCase("null")) {
            subjectAnswers = "";
        }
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

    public Float getScores() {
        return scores;
    }

    public void setScores(Float scores) {
        this.scores = scores;
    }

    public Float getObjectScores() {
        return objectScores;
    }

    public void setObjectScores(Float objectScores) {
        this.objectScores = objectScores;
    }

    public Float getSubjectScores() {
        return subjectScores;
    }

    public void setSubjectScores(Float subjectScores) {
        this.subjectScores = subjectScores;
    }

    public Integer getObjectSerialNumber() {
        return objectSerialNumber;
    }

    public void setObjectSerialNumber(Integer objectSerialNumber) {
        this.objectSerialNumber = objectSerialNumber;
    }

    public Integer getSubjectSerialNumber() {
        return subjectSerialNumber;
    }

    public void setSubjectSerialNumber(Integer subjectSerialNumber) {
        this.subjectSerialNumber = subjectSerialNumber;
    }

    @Override
    public String toString() {
        return "StudentAnswer{" +
                "objectAnswers='" + objectAnswers + '\'' +
                ", subjectAnswers='" + subjectAnswers + '\'' +
                ", effectDate='" + effectDate + '\'' +
                ", paperType='" + paperType + '\'' +
                ", scores=" + scores +
                ", objectScores=" + objectScores +
                ", subjectScores=" + subjectScores +
                ", objectSerialNumber=" + objectSerialNumber +
                ", subjectSerialNumber=" + subjectSerialNumber +
                '}';
    }

    /**
     * Runs after the field initializers, so these assignments decide the defaults; objectAnswers
     * and subjectAnswers keep their initializer value of an empty string.
     */
    public StudentAnswer() {
        paperType = PaperType.NONE.text;
        scores = 0f;
        objectScores = 0f;
        subjectScores = 0f;
    }
}
