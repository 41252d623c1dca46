/*
 * Posts status-bar notifications through one NotificationCompat.Builder per instance, reusing the
 * builder and an id so later calls can update the same notification. The constructor presets a
 * placeholder title, text and ticker that the show methods overwrite. Each show call reads the
 * "mute" and "vibration" preferences through SPUtil to choose sound and vibration, and the static
 * isSingleNotify decides whether a call reuses mId or takes a fresh id from the shared counter.
 */
package com.lanrimex.yeah100.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * 通知栏工具类
 * <uses-permission android:name="android.permission.VIBRATE"/>
 */
public class NotificationUtil {

    //多通知使用时，递增
    private static int mFlagId = 0;
    /**
     * mFlagId is static and shared by all instances. Each constructor bumps it, so a new instance
     * starts with the next id (1, 2, ...), kept in its own mId.
     */
    private int mId;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNm;
    private Context mContext;
    private SPUtil spUtil;

    public NotificationUtil(Context context) {
        mId = ++mFlagId;

        mContext = context;
        mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder keeps every value set on it, so a content intent passed to one call stays
        // for later calls that pass none.
        mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setContentTitle("测试标题")//设置通知栏标题
                .setContentText("测试内容")
                .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))//点击后消失
                .setTicker("测试通知来啦")//通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，通常是系统获取到的时间
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_SOUND)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
                .setSmallIcon(context.getApplicationInfo().icon);//设置通知小ICON
    }

    /**
     * 设置括号中的这句话使其变为true:标志将使用独特的ID,会发生新的通知。此标志位false将使用现有的ID的通知更新。
     *
     * @param isSingleNotify true 用旧通知ID更新通知消息，false: 不断弹出新通知
     */
    private static boolean isSingleNotify = true;
    /**
     * isSingleNotify is static, so setting it through any instance changes the behaviour of every
     * instance.
     */
    public void setIsSingLeNotifyNo(boolean isSingleNotify)
    {
        this.isSingleNotify = isSingleNotify;
    }

    public int showNotification(String setTickerTitle, String title, String content){
        mBuilder.setTicker(setTickerTitle);
        return showNotification(title, content);
    }

    /**
     * 显示通知栏
     *
     * @param setTickerTitle 首次弹出的标题
     * @param title          标题
     * @param content        内容
     * @param intent         点击后的事件
     */
    public int showNotification(String setTickerTitle, String title, String content, PendingIntent intent) {
        mBuilder.setTicker(setTickerTitle);
        if (intent != null) {
            mBuilder.setContentIntent(intent);
        }
        return showNotification(title, content);
    }

    /**
     * With isSingleNotify false each call takes a new id from the shared counter, so notifications
     * stack; otherwise the same mId updates one entry.
     */
    public int showNotification(String title, String content) {
        if(!isSingleNotify)
        {
            mId = ++mFlagId;
        }
        mBuilder.setContentTitle(title).setContentText(content);
        int isSoundOrVibrate = 0;
        spUtil = SPUtil.getSharedPreferences(mContext);
        // Both preferences default to true, so with neither stored only vibration is set; mute
        // false with vibration true gives DEFAULT_SOUND | DEFAULT_VIBRATE, and mute true with
        // vibration false gives 0, a notification with neither.
        if(!spUtil.getBoolean("mute", true))
        {
            isSoundOrVibrate |= Notification.DEFAULT_SOUND;
        }

        if(spUtil.getBoolean("vibration", true))
        {
            isSoundOrVibrate |= Notification.DEFAULT_VIBRATE;
        }
        // Replaces the DEFAULT_SOUND set in the constructor on every call.
        mBuilder.setDefaults(isSoundOrVibrate);
        mNm.notify(mId, mBuilder.build());
        return mId;
    }

    /**
     * 显示进度通知
     *
     * @param max                进度最大值
     * @param currentProgress    当前进度
     * @param setTickerTitle     通知弹出的标题
     * @param title：万有神学.mp3 显示的标题
     * @param content： 下载中... 显示的内容
     * @param intent             点击后的事件
     */
    public int showProgressNotify(int max, int currentProgress, String setTickerTitle, String title, String content, PendingIntent intent) {
        // Progress at or past max counts as finished: the ongoing entry is cancelled and re-posted
        // below under the same id as a dismissible one, with sound and vibration chosen as in
        // showNotification. Below max it stays ongoing, not auto-cancelled, and with no sound or
        // vibration defaults.
        if (max <= currentProgress) {
            mNm.cancel(mId);
            mBuilder.setContentTitle(title).setContentText(content).setTicker(setTickerTitle).setAutoCancel(true).setOngoing(false).setProgress(max, currentProgress, false);
            if (intent != null) {
                mBuilder.setContentIntent(intent);
            }
            int isSoundOrVibrate = 0;
            spUtil = SPUtil.getSharedPreferences(mContext);
            if(!spUtil.getBoolean("mute", true))
            {
                isSoundOrVibrate |= Notification.DEFAULT_SOUND;
            }

            if(spUtil.getBoolean("vibration", true))
            {
                isSoundOrVibrate |= Notification.DEFAULT_VIBRATE;
            }
            mBuilder.setDefaults(isSoundOrVibrate);
        } else {
            mBuilder.setContentTitle(title).setContentText(content).setTicker(setTickerTitle).setAutoCancel(false).setOngoing(true).setDefaults(0).setProgress(max, currentProgress, false);
            if (intent != null) {
                mBuilder.setContentIntent(intent);
            }
        }
        mNm.notify(mId, mBuilder.build());
        return mId;
    }

    /**
     * 取消通知
     *
     * @param flagId
     */
    public void cancelNotify(int flagId) {
        // Takes any id, so it can cancel the id returned by a show call, including one from
        // another instance.
        this.mNm.cancel(flagId);
    }

    /**
     * 默认意图
     *
     * @return intnet
     */
    private PendingIntent getDefalutIntent(int flags) {
        // A blank Intent with request code 1; the constructor passes Notification.FLAG_AUTO_CANCEL
        // as the flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, new Intent(), flags);
        return pendingIntent;
    }

}
