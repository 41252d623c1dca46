/*
 * Cell in the marking grid pairing a question number and its answer text with the Topic it belongs
 * to.
 */
package com.lanrimex.yeah100.entity.marking;

/**
 * 阅卷界面中的一个答案格：题号、答案内容及所属的大题
 */
public class Answer {
    /**
     * 题号(从1开始)
     */
    private int serialNumber;
    /**
     * 答案(客观题为选项，主观题为得分)
     */
    private String answer;
    /**
     * 所属大题
     */
    private Topic topic;

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Stores a reference to the Topic rather than a copy, so several answers can point at one
     * topic object.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
    }
}
