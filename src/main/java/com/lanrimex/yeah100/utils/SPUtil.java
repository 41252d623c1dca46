/*
 * Wraps one SharedPreferences file behind typed getters and setters, created only through the two
 * static factory methods. The no-name factory builds a per-user file name from Yeah100.userId, so
 * values written for one logged-in user are not visible after another user logs in. Every put or
 * remove is written at once with commit.
 */
package com.lanrimex.yeah100.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 SPUtil.java
 * @用途 SharedPreferences读写工具
 * 
 * 公共配置（如"yeah100.cfg"）按文件名打开；不带文件名时打开当前登录用户自己的配置文件
 * （按Yeah100.userId区分，如firstLogin、mute、vibration、hasNewClass）。
 */
public class SPUtil {

    private SharedPreferences mSp;

    private SPUtil(SharedPreferences sp) {
        mSp = sp;
    }

    /**
     * 打开当前登录用户的配置文件
     */
    public static SPUtil getSharedPreferences(Context context) {
        // While no user is logged in (userId null), every caller shares the file named
        // "yeah100_user_".
        String name = "yeah100_user_" + (Yeah100.userId == null ? "" : Yeah100.userId);
        return getSharedPreferences(context, name);
    }

    /**
     * 按文件名打开配置文件
     */
    public static SPUtil getSharedPreferences(Context context, String name) {
        return new SPUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously on the calling thread. Its success flag is not
        // returned.
        mSp.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).commit();
    }

    public void remove(String key) {
        mSp.edit().remove(key).commit();
    }
}
