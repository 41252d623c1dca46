/*
 * Maps the papans table, where each row is one answer record. A row holds an objective and a
 * subjective answer string, an effective date, a card type, and two @Foreign links resolved
 * through the exam_id and student_id columns. ExamEntity's papansList finds these rows by the same
 * exam_id. Both answer strings start as empty strings, so a new object carries "" rather than null
 * into a save unless a setter replaces them.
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
 * 试卷答案
 *
 */
@Table(name = "papans")
public class PapansEntity implements Serializable, DBConstant {

    private static final long serialVersionUID = 1L;

    //ID
    @Id(column = PAPANS_ID)
    private int papansId;

    //选择题答案
    @Column(column = OBJ_ANS)
    private String objAns = "";

    //主观题答案
    @Column(column = SUJ_ANS)
    private String sujAns = "";

    //所属考试
    @Foreign(column = EXAM_ID,foreign = EXAM_ID)
    public ExamEntity examEntity;

    //学生
    @Foreign(column = STUDENT_ID,foreign = STUDENT_ID)
    public StudentEntity studentEntity;

    //有效日期
    @Column(column = EFFECT_DATE)
    private Date effectDate;

    //试卷类别
    @Column(column = CARD_TYPE,defaultValue = "0")
    private int cardType;

    public int getPapansId() {
        return papansId;
    }

    public void setPapansId(int papansId) {
        this.papansId = papansId;
    }

    public String getObjAns() {
        return objAns;
    }

    /**
     * Passing null here replaces the empty-string default that the field starts with.
     */
    public void setObjAns(String objAns) {
        this.objAns = objAns;
    }

    public String getSujAns() {
        return sujAns;
    }

    public void setSujAns(String sujAns) {
        this.sujAns = sujAns;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
