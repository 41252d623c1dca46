/*
 * Holds a result code with a list of customized-topic scores and a list of correct rates. Both
 * lists start empty, so the getters return non-null values until a setter replaces them, possibly
 * with null. The setters keep the caller's list itself, so later changes to that list show
 * through.
 */
package com.lanrimex.yeah100.entity.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义题目的成绩与正确率统计。
 */
public class CustomizedTopicStatistic {

    private String resultCode;
    private List<CustomizedTopicScore> customizedTopicScores = new ArrayList<>();
    private List<CustomizedTopicCorrectRates> correctRates = new ArrayList<>();

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public List<CustomizedTopicScore> getCustomizedTopicScores() {
        return customizedTopicScores;
    }

    public void setCustomizedTopicScores(List<CustomizedTopicScore> customizedTopicScores) {
        this.customizedTopicScores = customizedTopicScores;
    }

    public List<CustomizedTopicCorrectRates> getCorrectRates() {
        return correctRates;
    }

    public void setCorrectRates(List<CustomizedTopicCorrectRates> correctRates) {
        this.correctRates = correctRates;
    }
}
