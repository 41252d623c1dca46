/*
 * Parameter bean for uploading a question image cut out of a source picture. It carries the exam
 * and question identity, paper type, analysis text, the source image URL, the width the image was
 * compressed to, and a crop rectangle given as width, height, left margin and top margin. Every
 * field has a plain getter and setter with no validation, and the int fields stay 0 when never
 * set.
 */
package com.lanrimex.yeah100.entity.question;

import com.lanrimex.yeah100.utils.constant.PaperType;

/**
 * 上传(截取)题目图片的参数
 */
public class QuestionUploadImage {
    /**
     * 考试id
     */
    private String examinationId;
    /**
     * 题目id
     */
    private String questionId;
    /**
     * 题号
     */
    private String seqNo;
    /**
     * 试卷类型
     */
    private PaperType paperType;
    /**
     * 题目分析
     */
    private String comment;
    /**
     * 原图地址
     */
    private String imageUrl;
    /**
     * 压缩后的图片宽度
     */
    private int compressWidth;
    /**
     * 截取宽度
     */
    private int width;
    /**
     * 截取高度
     */
    private int height;
    /**
     * 截取区域左边距
     */
    private int leftMargin;
    /**
     * 截取区域上边距
     */
    private int topMargin;
    /**
     * 题目类型
     */
    private int questionType;
    /**
     * 上传者角色(RoleEnum.name)
     */
    private String role;

    public String getExaminationId() {
        return examinationId;
    }

    public void setExaminationId(String examinationId) {
        this.examinationId = examinationId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public PaperType getPaperType() {
        return paperType;
    }

    public void setPaperType(PaperType paperType) {
        this.paperType = paperType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCompressWidth() {
        return compressWidth;
    }

    /**
     * Stored without any check against the crop values; a 0 is kept as is, like every other int
     * field of this bean.
     */
    public void setCompressWidth(int compressWidth) {
        this.compressWidth = compressWidth;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Left and top margins place the crop rectangle, and width and height size it; none of the
     * four is checked to be non-negative or inside the image.
     */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getQuestionType() {
        return questionType;
    }

    /**
     * Kept as an int here while Question keeps its type as a String, so a value taken from
     * Question.getQuestionType() must be parsed before it is set.
     */
    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getRole() {
        return role;
    }

    /**
     * Holds the role as a name string; nothing in this class converts it to or from the enum.
     */
    public void setRole(String role) {
        this.role = role;
    }
}
