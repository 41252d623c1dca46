/*
 * Serializable question-bank entry read through getters. Only comment and favoriated have setters;
 * id, number, type, answer and image URLs cannot be assigned through this class's methods.
 */
package com.lanrimex.yeah100.entity.question;

import java.io.Serializable;
import java.util.List;

/**
 * 题库中的题目
 */
public class Question implements Serializable {

    /**
     * Fixed serialization version for Question; changing it breaks reading of earlier serialized
     * instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 题目id
     */
    private String questionId;
    /**
     * 题号
     */
    private String seqNo;
    /**
     * 题目类型("3" 为主观题，不显示标准答案)
     */
    private String questionType;
    /**
     * 标准答案
     */
    private String answer;
    /**
     * 题目分析
     */
    private String comment;
    /**
     * 是否已收藏(0 否，1 是)
     */
    private int favoriated;
    /**
     * 题目图片地址
     */
    private List<String> imageUrls;

    public String getQuestionId() {
        return questionId;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getAnswer() {
        return answer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getFavoriated() {
        return favoriated;
    }

    /**
     * Stores the raw int with no range check, so values other than 0 and 1 are kept as given.
     */
    public void setFavoriated(int favoriated) {
        this.favoriated = favoriated;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
