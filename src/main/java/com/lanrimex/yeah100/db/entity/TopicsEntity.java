/*
 * Maps the topics table, where each row describes one group of questions in an exam. A row holds a
 * name, a numeric type, the first and last question numbers, a score, an optional partial score,
 * and the exam it belongs to through exam_id. ExamEntity's topicsList finds these rows by exam_id,
 * and getTopicTypeText turns the stored type into a display label.
 */
package com.lanrimex.yeah100.db.entity;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 题型实体
 *
 */
@Table(name = "topics")
public class TopicsEntity implements Serializable,DBConstant {

    private static final long serialVersionUID = 1L;

    //题型ID
    @Id(column = TOPIC_ID)
    private int topicId;

    //题型名称
    @Column(column = TOPIC_NAME)
    @NotNull
    private String topicName;

    //试题类型：1、单选题，2、多选题，3、主观题
    @Column(column = TOPIC_TYPE)
    @NotNull
    private int topicType;

    //起始题号
    @Column(column = TOPIC_BEGIN)
    @NotNull
    private int topicBegin;

    //结束题号
    @Column(column = TOPIC_END)
    @NotNull
    private int topicEnd;

    //分数
    @Column(column = TOPIC_POINT)
    @NotNull
    private float topicPoint;

    //部分得分
    @Column(column = TOPIC_PART_POINT,defaultValue = "0")
    private float topicPartPoint;

    //所属考试
    @Foreign(column = EXAM_ID,foreign = EXAM_ID)
    public ExamEntity examEntity;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    /**
     * topicBegin and topicEnd hold the first and last question numbers of this group and are set
     * separately.
     */
    public int getTopicBegin() {
        return topicBegin;
    }

    public void setTopicBegin(int topicBegin) {
        this.topicBegin = topicBegin;
    }

    public int getTopicEnd() {
        return topicEnd;
    }

    public void setTopicEnd(int topicEnd) {
        this.topicEnd = topicEnd;
    }

    public float getTopicPoint() {
        return topicPoint;
    }

    public void setTopicPoint(float topicPoint) {
        this.topicPoint = topicPoint;
    }

    /**
     * The column definition gives the partial score a default of 0, and an unset float field on
     * the object is also 0.
     */
    public float getTopicPartPoint() {
        return topicPartPoint;
    }

    public void setTopicPartPoint(float topicPartPoint) {
        this.topicPartPoint = topicPartPoint;
    }

    public ExamEntity getExamEntity() {
        return examEntity;
    }

    public void setExamEntity(ExamEntity examEntity) {
        this.examEntity = examEntity;
    }

    /**
     * Compares the stored type with 1, 2 and 3 in turn and returns the single-choice,
     * multiple-choice or subjective label. Any other value, including an unset 0, falls through to
     * the empty string. For example, a topicType of 2 yields "多选题".
     */
    public String getTopicTypeText(){
        String topicTypeText = "";
        if (getTopicType() == 1){
            topicTypeText = "单选题";
        }else if (getTopicType() == 2){
            topicTypeText = "多选题";
        }else if (getTopicType() == 3){
            topicTypeText = "主观题";
        }
        return topicTypeText;
    }
}
