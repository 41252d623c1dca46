/*
 * Request bean naming one question and the question-bank tag ids to remove it from. The tag list
 * is stored exactly as passed, so a null list stays null.
 */
package com.lanrimex.yeah100.entity.question;

import java.util.List;

/**
 * 取消收藏的题目：题目id及要从中移除的题库标签id(为null时表示全部)
 */
public class CancelQuestion {
    private String questionId;
    private List<String> tagIds;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<String> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<String> tagIds) {
        this.tagIds = tagIds;
    }
}
