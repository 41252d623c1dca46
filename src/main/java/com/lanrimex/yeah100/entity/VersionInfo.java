/*
 * Read-only description of the newest release: name, latest version string, change notes and
 * package download address. The version is text, so comparing releases requires parsing it first.
 */
package com.lanrimex.yeah100.entity;

/**
 * 最新版本信息。
 */
public class VersionInfo {

    /**
     * 软件名称
     */
    private String name;

    /**
     * 最新版本号
     */
    private String latestVersion;

    /**
     * 更新内容
     */
    private String changes;

    /**
     * 安装包下载地址
     */
    private String url;

    public String getName() {
        return name;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getChanges() {
        return changes;
    }

    public String getUrl() {
        return url;
    }
}
