/*
 * Serializable exam record holding identity, date, subject, paper type, auto-marking and
 * statistics flags, status values, sharing information and the list of participating classes.
 * Flags are kept as short strings rather than booleans, so callers compare them against string
 * codes such as "Y" or "1" with equals. Only five fields have setters (id, last modified time,
 * statistics flag, status and subjective entry flag), so these are the values code changes on a
 * loaded exam.
 */
package com.lanrimex.yeah100.entity;

import com.lanrimex.yeah100.entity.statistics.ClassSimple;

import java.io.Serializable;
import java.util.List;

/**
 * 考试实体类。
 */
public class Examination implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 考试id
     */
    private String id;

    /**
     * 考试名称
     */
    private String name;

    /**
     * 考试日期
     */
    private String date;

    /**
     * 科目
     */
    private String subject;

    /**
     * 试卷类型（PaperType.text：A、B、AB 或无）
     */
    private String paperType = "N"; // PaperType.NONE until the server says otherwise (an exam made in this session)

    /**
     * 是否自动阅卷，"Y"：是
     */
    private String isAuto;

    /**
     * 最后修改时间
     */
    private String lastModifiedTime;

    /**
     * 分享人
     */
    private String sharer;

    /**
     * 是否已生成统计："Y"/"N"
     */
    private String statisticTiggered;

    /**
     * 考试状态，"1"：已发布
     */
    private String status;

    /**
     * 当前学生在该考试中的状态（StudentStatus.text）
     */
    private String studentStatus;

    /**
     * 主观题录入方式，"1"：大题录入
     */
    private String subjectFlag;

    /**
     * 是否当前老师创建
     */
    private boolean selfCreate;

    /**
     * 参加考试的班级
     */
    private List<ClassSimple> classes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns "N" unless something has assigned the field, since the field starts at that value.
     */
    public String getPaperType() {
        return paperType;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getSharer() {
        return sharer;
    }

    public String getStatisticTiggered() {
        return statisticTiggered;
    }

    public void setStatisticTiggered(String statisticTiggered) {
        this.statisticTiggered = statisticTiggered;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Status is a string code, so comparisons must use equals on the text.
     */
    public String getStudentStatus() {
        return studentStatus;
    }

    public String getSubjectFlag() {
        return subjectFlag;
    }

    public void setSubjectFlag(String subjectFlag) {
        this.subjectFlag = subjectFlag;
    }

    /**
     * Primitive boolean, so it reads false unless it has been set.
     */
    public boolean isSelfCreate() {
        return selfCreate;
    }

    /**
     * Returns the stored list itself, not a copy, so caller changes show in this exam; it is null
     * until assigned.
     */
    public List<ClassSimple> getClasses() {
        return classes;
    }
}
