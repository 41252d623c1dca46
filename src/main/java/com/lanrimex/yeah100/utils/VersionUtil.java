/*
 * Reads the installed app's version name from the PackageManager and returns "" when the package
 * lookup fails.
 */
package com.lanrimex.yeah100.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 VersionUtil.java
 * @用途 版本信息工具
 */
public class VersionUtil {

    /**
     * 获取当前应用的版本名称
     *
     * @return 版本名称，获取失败时返回空字符串
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for the basic package info only, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("获取版本名称失败", e);
            return "";
        }
    }
}
