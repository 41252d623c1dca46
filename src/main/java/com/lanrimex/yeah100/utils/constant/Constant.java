/*
 * Holds shared string constants for the app. Most of them are camel-case key names such as
 * "questions" or "totalCount". A few are Chinese display labels, and two are app key and secret
 * strings. As static final Strings they are compile-time constants, so a changed value reaches
 * callers only after those callers are recompiled.
 */
package com.lanrimex.yeah100.utils.constant;

/**
 * 常量
 */
public class Constant {

    /**
     * The key and secret are kept together as plain literals, and any change to one should be
     * checked against the other.
     */
    public static final String MOB_APP_KEY = "YOUR_MOB_APP_KEY";
    public static final String MOB_APP_SECRET = "YOUR_MOB_APP_SECRET";
    public static final String QUESTIONS = "questions";
    public static final String QUESTIONSLIST = "questionsList";
    public static final String TOTALCOUNT = "totalCount";
    public static final String QUESTION_FAILURE_RATES = "questionFailureRates";
    /**
     * 主观试题
     */
    public static final String QUESTIONTOPIC = "topics";
    /**
     * 客观试题
     */
    public static final String QUESTIONTAGS = "tags";
    public static final String CLASSES = "classes";
    public static final String FRIENDINFOS = "friendInfos";
    public static final String STUDENTINFOS = "studentInfos";
    public static final String STUDENTINFO = "studentInfo";
    public static final String USER_INFOS = "userInfos";
    /**
     * These two are user-facing button texts, "refresh" and "cancel", rather than key names, so
     * changing them alters what the dialog shows.
     */
    public static final String PROMPTDIALOG_CONFIRM = "刷新";
    public static final String PROMPTDIALOG_CANCEL = "取消";
    public static final String EXAMINATION = "examination";
    public static final String EXAMINATIONS = "examinations";
    public static final String CLASS_INFO = "classInfo";
    public static final String EXAMINATION_RESULTS = "examinationResults";
    public static final String EXAMINATION_RESULT = "examinationResult";
    public static final String OBJ_FAILURE_RATIO_INFOS = "objFailureRatioInfos";
    /**
     * The value "examinationDetails" does not follow the constant's name, so search by value when
     * tracing where this key is read.
     */
    public static final String QUESTION_DETAILS = "examinationDetails";
    public static final String ANSWERS = "answers";
    public static final String SUBJECTS = "subjects";
    public static final String STUDENT_ANSWER = "answer";
    /**
     * The literal is spelled "topicScroeInfos"; any side matching this key must use exactly this
     * spelling.
     */
    public static final String SUBJECT_SCORE_INFOS = "topicScroeInfos";
    public static final String CLASS_SCORES = "classScores";
    public static final String SUBJECT_FLAG = "subjectFlag";
    public static final String MESSAGES = "messages";
    public static final String QRCODE_TYPE = "qrcode_type";
    public static final String MISTAKE_NOTEBOOKS = "mistakeNotebooks";
    public static final String LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String FAILURE_RATE_INFO = "failureRateInfo";
    /**
     * 版本信息
     */
    public static final String LATEST_VERSION = "latestVersion";
    /**
     * 返回结果
     */
    public static final String RESULT_CODE = "resultCode";
}
