/*
 * Pairs a paper type string with its list of per-question failure rates. The list is null until
 * setQuestionFailureRate is called, and the setter keeps the list passed in.
 */
package com.lanrimex.yeah100.entity.statistics;

import java.util.List;

/**
 * 题目错误率。
 */
public class FailureRateSummaries {
    private String paperType;
    private List<ObjectiveTopic> questionFailureRate;

    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public List<ObjectiveTopic> getQuestionFailureRate() {
        return questionFailureRate;
    }

    public void setQuestionFailureRate(List<ObjectiveTopic> questionFailureRate) {
        this.questionFailureRate = questionFailureRate;
    }
}
