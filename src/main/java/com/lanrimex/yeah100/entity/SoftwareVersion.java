/*
 * Read-only record of one released version: software name, version string, release date string and
 * change notes, with getters and no setters.
 */
package com.lanrimex.yeah100.entity;

/**
 * 软件历史版本（版本更新内容）。
 */
public class SoftwareVersion {

    /**
     * 软件名称
     */
    private String name;

    /**
     * 版本号
     */
    private String version;

    /**
     * 发布日期
     */
    private String date;

    /**
     * 更新内容
     */
    private String changes;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDate() {
        return date;
    }

    public String getChanges() {
        return changes;
    }
}
