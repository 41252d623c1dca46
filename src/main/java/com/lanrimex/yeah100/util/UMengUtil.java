/*
 * Wraps the Umeng analytics SDK (AnalyticsConfig and MobclickAgent) in static calls that each
 * check one on/off switch before forwarding. Lifecycle, sign-in and page events go straight to
 * MobclickAgent. getDeviceInfo separately builds a JSON string that identifies the device.
 */
package com.lanrimex.yeah100.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计工具类.
 * 
 */
public class UMengUtil {

    private final static String APP_KEY = "YOUR_UMENG_APP_KEY";
    private final static String CHANNEL = null;// 渠道名
    /**
     * Every method except getDeviceInfo checks this flag first; when it is false, those methods do
     * nothing.
     */
    private static boolean isOpen = true; // 是否开启友盟统计
    private static boolean isDebug = false;// 是否调试模式

    /**
     * Passes the key, channel and debug flag into the SDK configuration.
     */
    public static void init(Context context) {
        if (isOpen) {
            AnalyticsConfig.setAppkey(context, APP_KEY);
            AnalyticsConfig.setChannel(CHANNEL);
            MobclickAgent.setDebugMode(isDebug);
        }
    }

    /**
     * onResume and onPause are meant to be called as a pair from each screen's lifecycle
     * callbacks.
     */
    public static void onResume(Context context) {
        if (isOpen) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (isOpen) {
            MobclickAgent.onPause(context);
        }
    }

    public static void onProfileSignIn(String uid) {
        if (isOpen) {
            MobclickAgent.onProfileSignIn(uid);
        }
    }

    public static void onProfileSignOff() {
        if (isOpen) {
            MobclickAgent.onProfileSignOff();
        }
    }

    public static void openActivityDurationTrack(boolean flag) {
        if (isOpen) {
            MobclickAgent.openActivityDurationTrack(flag);
        }
    }

    /**
     * onPageStart and onPageEnd should get the same name so the SDK can pair them.
     */
    public static void onPageStart(String activityClassName) {
        if (isOpen) {
            MobclickAgent.onPageStart(activityClassName);
        }
    }

    public static void onPageEnd(String activityClassName) {
        if (isOpen) {
            MobclickAgent.onPageEnd(activityClassName);
        }
    }

    /**
     * 获取设备信息.
     * 
     * @param context
     * @return
     */
    public static String getDeviceInfo(Context context) {
        // Any failure, such as a missing system service or permission, is caught and null is
        // returned.
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            // device_id falls back in order: the telephony device id, then the Wi-Fi MAC, then the
            // ANDROID_ID setting.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
