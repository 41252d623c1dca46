/*
 * Maps each subject to a label and a packed color integer; some subjects share a color, such as
 * BIOLOGY and POLITICS, so the color alone does not identify a subject.
 */
package com.lanrimex.yeah100.entity.constant;

public enum SubjectEnum {
    CHINESE(0xFFF4511E, "语文"),// 偏橙
    MATH(0xFF2196F3, "数学"),// 偏蓝
    ENGLISH(0xFF26C6DA, "英语"),// 偏青
    PHYSICS(0xFF9575CD, "物理"),// 偏紫
    CHEMISTRY(0xFFFF9800, "化学"),// 偏橙
    BIOLOGY(0xFF66BB6A, "生物"),// 偏绿
    POLITICS(0xFF66BB6A, "政治"),// 偏绿
    HISTORY(0xFF9575CD, "历史"),// 偏紫
    GEOGRAPHY(0xFFFF9800, "地理"),// 偏橙
    OTHER(0xFF757575, "其他"),// 偏灰色
    ;

    /**
     * Public and non-final, so assigning it changes the value everywhere that constant is used.
     */
    public String subject = null;// 科目
    public Integer color = null;// 颜色

    SubjectEnum(Integer color, String subject) {
        this.color = color;
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public Integer getColor() {
        return color;
    }
}
