/*
 * Upgrade response body that adds the latest version number and its details to the inherited
 * resultCode.
 */
package com.lanrimex.yeah100.entity.json;

import com.lanrimex.yeah100.entity.VersionInfo;

/**
 * 版本升级信息
 */
public class VersionInfoJson extends BaseJson {
    public Integer latestVersion;

    public VersionInfo latestVersionInfo;
}
