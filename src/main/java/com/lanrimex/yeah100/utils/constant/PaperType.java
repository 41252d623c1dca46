/*
 * Identifies which paper variant an exam uses: none, A, B, or both. Each constant has a short code
 * string held in text.
 */
package com.lanrimex.yeah100.utils.constant;

/**
 * 当前试卷属于什么试卷
 */
public enum PaperType {
    /**
     * 无效试卷
     */
    NONE("N"),
    /**
     * A卷
     */
    A("A"),
    /**
     * B卷
     */
    B("B"),
    /**
     * 通用
     */
    AB("AB");

    /**
     * The code for each constant ("N", "A", "B", "AB"), set once by the constructor.
     */
    public String text = null;

    PaperType(String text) {
        this.text = text;
    }
}
