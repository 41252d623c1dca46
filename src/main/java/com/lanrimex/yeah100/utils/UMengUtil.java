/*
 * Forwards analytics calls to MobclickAgent, gated on static flags. init applies the debug mode
 * and sets environmentIsPrd. Every forwarding method passes its call on only when isOpen and
 * environmentIsPrd are both true, so until init runs (environmentIsPrd starts false) they all do
 * nothing.
 */
package com.lanrimex.yeah100.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 UMengUtil.java
 * @用途 初始化UMeng第三方统计产品
 * 
 * 
 */
public class UMengUtil {

    /**
     * Master switch checked by every method before it touches MobclickAgent.
     */
    private static boolean isOpen = true;                          //是否打开友盟统计

    private static boolean isDebug = false;                        //是否是调试模式，上线时要设置为false        

    private static boolean environmentIsPrd = false;               //是否是生产环境   

    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";    //友盟统计Key

    private static final String CHANNEL = null;                    //渠道，默认为null不用更改


    public static final void init(Context context) {
        // The comparison is between two equal literals, so init always sets environmentIsPrd to
        // true.
        if ("prd".equals("prd")) {
            environmentIsPrd = true;
        } else {
            environmentIsPrd = false;
        }

        // Debug mode is applied whenever analytics is open, whatever the environment check
        // decided.
        if (isOpen) {
            MobclickAgent.setDebugMode(isDebug);
        }
    }

    /**
     * Named after the Activity lifecycle callbacks; like the other forwarding methods, it reaches
     * MobclickAgent only after init has set environmentIsPrd.
     */
    public static final void onResume(Context context) {
        if (isOpen && environmentIsPrd) {
            MobclickAgent.onResume(context);
        }
    }

    public static final void onPause(Context context) {
        if (isOpen && environmentIsPrd) {
            MobclickAgent.onPause(context);
        }
    }

    /**
     * 记录用户登录信息，绑定userId
     * 
     * @param id
     */
    public static final void onProfileSignIn(String id) {
        if (isOpen && environmentIsPrd) {
            MobclickAgent.onProfileSignIn(id);
        }
    }

    public static final void onProfileSignOff() {
        if (isOpen && environmentIsPrd) {
            MobclickAgent.onProfileSignOff();
        }
    }

    public static final void onEvent(Context context, String eventId) {
        if (isOpen && environmentIsPrd) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static final void onPageStart(String pageName) {
        if (isOpen && environmentIsPrd) {
            MobclickAgent.onPageStart(pageName);
        }

    }

    public static final void onPageEnd(String pageName) {
        if (isOpen && environmentIsPrd) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public static final void openActivityDurationTrack(boolean isOpen) {
        // The parameter hides the field, so the field is read through the class name; the argument
        // is passed on to MobclickAgent.
        if (UMengUtil.isOpen && environmentIsPrd) {
            MobclickAgent.openActivityDurationTrack(isOpen);
        }
    }
}
