/*
 * Read-only holder for one guide entry's id, title and content; it declares no setters.
 */
package com.lanrimex.yeah100.entity;

/**
 * 功能介绍（使用指南）条目。
 */
public class IntroductionInfo {

    /**
     * id
     */
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
