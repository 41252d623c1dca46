/*
 * Auto-marking error entry with exam, student and message fields, an integer error type, an expand
 * flag and the answer sheet images.
 */
package com.lanrimex.yeah100.entity.marking;

import java.util.List;

/**
 * 自动阅卷的错误信息(服务器 "automateErrorList" 数组中的一项)
 */
public class ErrorExamitation {
    /**
     * 考试id
     */
    public String examinationId;
    /**
     * 学号
     */
    public String studentNo;
    /**
     * 学生姓名
     */
    public String studentName;
    /**
     * 错误解析
     */
    public String errorMsg;
    /**
     * 错误类型(0、1 两组)
     */
    public int errorType;
    /**
     * 分组是否展开(只记在每组的第一项上，本地使用；列表起初全部展开)
     */
    public boolean isPexpend = true;
    /**
     * 答题卡图片
     */
    private List<OssPicture> automateErrorOssUrls;

    public String getStudentName() {
        return studentName;
    }

    /**
     * The image list is private while the other fields are public, so this getter is the only way
     * to reach it; it may return null.
     */
    public List<OssPicture> getAutomateErrorOssUrls() {
        return automateErrorOssUrls;
    }
}
