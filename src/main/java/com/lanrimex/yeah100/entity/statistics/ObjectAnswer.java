/*
 * Read-only answer to one objective question; isCorrect is a string code, so compare it with "1"
 * or "2" using equals, not ==.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 学生的一道客观题答案
 */
public class ObjectAnswer {
    /**
     * 题号
     */
    private String seqNo;
    /**
     * 答案
     */
    private String answer;
    /**
     * 是否正确("1" 正确，"2" 错误)
     */
    private String isCorrect;

    public String getSeqNo() {
        return seqNo;
    }

    public String getAnswer() {
        return answer;
    }

    public String getIsCorrect() {
        return isCorrect;
    }
}
