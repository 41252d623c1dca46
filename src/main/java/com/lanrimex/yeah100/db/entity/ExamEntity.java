/*
 * Maps the exam table, whose plain columns hold the exam's name, subject, card type, dates, owner
 * id and state. Four @Finder fields load the child rows that point back to this exam: reference
 * answers, paper answers, topics and class links. Each FinderLazyLoader queries its target table
 * only when read, for rows whose exam_id equals this exam's exam_id. examId must therefore be set,
 * by saving or loading the exam, before those lists return anything useful.
 */
package com.lanrimex.yeah100.db.entity;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.FinderLazyLoader;

import java.io.Serializable;
import java.util.Date;

/**
 * 考试实体
 *
 */
@Table(name = "exam")
public class ExamEntity implements Serializable,DBConstant {


    /**
     * A fixed serialization version, because the class implements Serializable.
     */
    private static final long serialVersionUID = 1L;

    //考试ID
    @Id(column = EXAM_ID)
    private Integer examId;

    //考试名称
    @Column(column = EXAM_NAME)
    @NotNull
    private String examName;

    //考试科目
    @Column(column = SUBJECT_NAME)
    @NotNull
    private String subjectName;


    //试卷类别
    @Column(column = CARD_TYPE,defaultValue = "0")
    private Integer cardType;

    //有效日期
    @Column(column = EFFECT_DATE)
    private Date effect_date;

    //最后修改日期
    @Column(column = LAST_MODIFIED_DATE)
    private Date lastModifiedDate;

    //用户id
    @Column(column = user_id)
    private String userId;

    //考试状态
    @Column(column = STATE,defaultValue = "0")
    private int state;

    //参照答案
    @Finder(targetColumn = EXAM_ID,valueColumn = EXAM_ID)
    public FinderLazyLoader<StandardEntity> standardList;

    //试卷答案
    @Finder(targetColumn = EXAM_ID,valueColumn = EXAM_ID)
    public FinderLazyLoader<PapansEntity> papansList;

    //题型
    @Finder(targetColumn = EXAM_ID,valueColumn = EXAM_ID)
    public FinderLazyLoader<TopicsEntity> topicsList;

    //关联班级
    @Finder(targetColumn = EXAM_ID,valueColumn = EXAM_ID)
    public FinderLazyLoader<ClassesExamRelation> relationList;

    public Integer getExamId() {
        return examId;
    }

    public void setExamId(Integer examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    /**
     * The getter and setter keep the field's underscore name, and the stored column is still
     * effect_date through EFFECT_DATE.
     */
    public Date getEffect_date() {
        return effect_date;
    }

    public void setEffect_date(Date effect_date) {
        this.effect_date = effect_date;
    }

    /**
     * The value is stored in the column named by the lowercase user_id constant, whose text is the
     * same as USER_ID.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
