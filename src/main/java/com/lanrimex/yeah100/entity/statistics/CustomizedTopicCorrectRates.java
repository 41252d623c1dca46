/*
 * Read-only per-question correct rates of a custom question group within one class, identified by
 * class name rather than class id.
 */
package com.lanrimex.yeah100.entity.statistics;

import java.util.List;

/**
 * 自定义题目组在一个班级各题的正确率
 */
public class CustomizedTopicCorrectRates {
    /**
     * 班级名称
     */
    private String className;
    /**
     * 各题正确率
     */
    private List<QuestionCorrectRates> questionCorrectRates;

    public String getClassName() {
        return className;
    }

    public List<QuestionCorrectRates> getQuestionCorrectRates() {
        return questionCorrectRates;
    }
}
