/*
 * Answer key entry pairing a content string with a paper type string.
 */
package com.lanrimex.yeah100.entity.marking;

/**
 * 标准答案(服务器 "standardAnswers" 数组中的一项)
 */
public class Standard {
    /**
     * 答案内容(各题答案以逗号连接的字符串)
     */
    private String content;
    /**
     * 试卷类型(PaperType.text，如 "N")
     */
    private String type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Type can be set but has no getter in this class.
     */
    public void setType(String type) {
        this.type = type;
    }
}
