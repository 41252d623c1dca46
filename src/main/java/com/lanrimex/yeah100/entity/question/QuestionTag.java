/*
 * Serializable question-bank tag with id, name and cover image URL. Only the name has a setter, so
 * tagId and imageUrl are read-only through this class.
 */
package com.lanrimex.yeah100.entity.question;

import java.io.Serializable;

/**
 * 题库(标签)：id、名称及封面图片
 */
public class QuestionTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagId;
    private String tagName;
    /**
     * 封面图片地址
     */
    private String imageUrl;

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
