/*
 * Single answer key cell holding a question number and its answer text, with getters and setters
 * for both.
 */
package com.lanrimex.yeah100.entity.marking;

/**
 * 标准答案中的一个答案格：题号及答案
 */
public class StandardAnswer {
    /**
     * 题号
     */
    private int serialNumber;
    /**
     * 答案
     */
    private String answer;

    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * Number is a primitive int, so an unset cell reads 0.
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
