/*
 * Wrapper holding one StudentAnswer, which getAnswer returns as stored, or null when absent.
 */
package com.lanrimex.yeah100.entity.marking;

/**
 * 校对时取回的单个学生答案(服务器 "studentAnswer" 对象)
 */
public class ProofreadStudentAnswer {
    /**
     * 学生答案
     */
    private StudentAnswer answer;

    public StudentAnswer getAnswer() {
        return answer;
    }
}
