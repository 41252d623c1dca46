/*
 * Read-only pair of a question number and its upload flag, where 0 means not uploaded.
 */
package com.lanrimex.yeah100.entity.question;

/**
 * 题号及是否已上传题目图片(0 未上传)
 */
public class QuestionUploadNo {
    private String questionNo;
    private int isUpload;

    public String getQuestionNo() {
        return questionNo;
    }

    public int getIsUpload() {
        return isUpload;
    }
}
