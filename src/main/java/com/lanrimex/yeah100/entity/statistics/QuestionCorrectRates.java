/*
 * Read-only pair of question number and correct rate, both strings, so the rate must be parsed
 * before any arithmetic.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 一道题的正确率
 */
public class QuestionCorrectRates {
    /**
     * 题号
     */
    private String questionNo;
    /**
     * 正确率
     */
    private String correctRate;

    public String getQuestionNo() {
        return questionNo;
    }

    public String getCorrectRate() {
        return correctRate;
    }
}
