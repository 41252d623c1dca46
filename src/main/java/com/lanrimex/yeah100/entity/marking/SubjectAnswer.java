/*
 * Score cell for one subjective question: its number and its score as a string.
 */
package com.lanrimex.yeah100.entity.marking;

/**
 * 主观题答案格：题号及得分
 */
public class SubjectAnswer {
    /**
     * 题号
     */
    private int serialNumber;
    /**
     * 得分
     */
    private String answer;

    /**
     * The number can be set but has no getter in this class.
     */
    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
