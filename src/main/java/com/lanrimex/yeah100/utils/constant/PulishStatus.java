/*
 * Publish state, with each constant carrying its code string: "1" for published and "0" for
 * unpublished.
 */
package com.lanrimex.yeah100.utils.constant;

/**
 * 发布状态
 */
public enum PulishStatus {
    /**
     * 已发布
     */
    PUBLISHED("1"),
    /**
     * 未发布
     */
    UNPUBLISHED("0");

    public String text = null;

    PulishStatus(String text) {
        this.text = text;
    }
}
