/*
 * Maps the standard table of reference answers, each row with an objective answer string, a card
 * type, an effective date and a link to its exam through exam_id. ExamEntity's standardList loads
 * these rows by matching exam_id, while getExamEntity reads the link held on this side. Unlike the
 * other entities here, the link is private and reached only through its accessors.
 */
package com.lanrimex.yeah100.db.entity;

import com.lanrimex.yeah100.db.base.DBConstant;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 参考答案
 *
 */
@Table(name = "standard")
public class StandardEntity implements Serializable,DBConstant {

    private static final long serialVersionUID = 1L;

    //ID
    @Id(column = STANDARD_ID)
    private int standardId;

    //试卷类别
    @Column(column = CARD_TYPE,defaultValue = "0")
    private int cardType;

    //参考答案
    @Column(column = OBJ_ANS)
    private String objAns = "";

    //有效日期
    @Column(column = EFFECT_DATE)
    private Date effectDate;

    //所属考试
    @Foreign(column = EXAM_ID,foreign = EXAM_ID)
    private ExamEntity examEntity;

    public int getStandardId() {
        return standardId;
    }

    public void setStandardId(int standardId) {
        this.standardId = standardId;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getObjAns() {
        return objAns;
    }

    /**
     * objAns starts as an empty string, so it reads as "" rather than null until it is set.
     */
    public void setObjAns(String objAns) {
        this.objAns = objAns;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public ExamEntity getExamEntity() {
        return examEntity;
    }

    public void setExamEntity(ExamEntity examEntity) {
        this.examEntity = examEntity;
    }
}
