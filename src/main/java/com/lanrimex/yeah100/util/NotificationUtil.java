/*
 * Builds and posts local notifications through one NotificationCompat.Builder per instance and
 * returns the id each was posted under, so callers can cancel it later. A static counter shared by
 * all instances hands out the ids. In single-notify mode an instance reuses the id it got at
 * construction, so each new message replaces its previous one; otherwise every show takes a fresh
 * id. Sound and vibration follow the saved mute and vibration settings, read through SPUtil on
 * each show. A progress variant keeps an ongoing, silent notification updated until progress
 * reaches the maximum.
 */
package com.lanrimex.yeah100.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationUtil {

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNm;
    private SPUtil spUtil;
    private Context mContext;
    /**
     * Static, so ids keep rising across all instances for the life of the process; the first
     * instance gets 1.
     */
    private static int mFlagId = 0;
    private int mId;
    /**
     * Also static: calling setIsSingLeNotifyNo on any instance switches the mode for every
     * instance.
     */
    private static boolean isSingleNotify = true;

    @SuppressWarnings("deprecation")
    public NotificationUtil(Context context) {
        mId = ++mFlagId;
        mContext = context;
        mNm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        // Every show method overwrites the title, text and ticker before posting. The content
        // intent set here is kept unless a caller passes its own.
        mBuilder.setContentTitle("测试标题").setContentText("测试内容")
                .setContentIntent(getDefalutIntent(0))
                .setTicker("测试通知来啦").setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
                .setOngoing(false).setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(context.getApplicationInfo().icon);
    }

    public void setIsSingLeNotifyNo(boolean isSingLeNotifyNo)
    {
        isSingleNotify = isSingLeNotifyNo;
    }

    public int showNotification(String setTickerTitle, String title,
                                String content) {
        mBuilder.setTicker(setTickerTitle);
        return showNotification(title, content);
    }

    // 显示带点击效果的Notify
    public int showNotification(String setTickerTitle, String title, String content,
                                 PendingIntent intent) {
        mBuilder.setTicker(setTickerTitle);
        if (intent != null){
            mBuilder.setContentIntent(intent);
        }
        return showNotification(title, content);
    }

    public int showNotification(String title, String content) {
        // Example: with this mode off, two instances created in order get ids 1 and 2, and the
        // next show on either takes 3, so it appears as a separate notification.
        if(!isSingleNotify)
        {
            mId = ++mFlagId;
        }

        mBuilder.setContentTitle(title).setContentText(content);

        int isSoundOrVibrate = 0;

        spUtil = SPUtil.getSharedPreferences(mContext);
        boolean isMute, isVibrate;
        isMute = spUtil.getBoolean("mute", true);
        isVibrate = spUtil.getBoolean("vibration", true);

        // Worked example: mute false and vibration true give DEFAULT_SOUND | DEFAULT_VIBRATE = 1 |
        // 2 = 3. Mute true and vibration false give 0, which posts silently.
        if(!isMute)
        {
            isSoundOrVibrate |= Notification.DEFAULT_SOUND;
        }

        if(isVibrate)
        {
            isSoundOrVibrate |= Notification.DEFAULT_VIBRATE;
        }

        mBuilder.setDefaults(isSoundOrVibrate);
        // Posting under an id that is already on screen updates that notification in place.
        mNm.notify(mId, mBuilder.build());
        return mId;
    }

    // 显示带进度条的通知
    public int showProgressNotify(final int max,
                                  final int currentProgress, String setTickerTitle, String title, String content,
                                  PendingIntent intent) {
        // mId is not advanced here, so every progress update replaces the same entry. Example:
        // with max 100, current 40 posts an ongoing bar that the user cannot clear and that makes
        // no sound. Current 100 or more takes this branch and ends the progress state.
        if (max <= currentProgress) {
            // The old entry is cancelled first, so the finished notice is posted as a new
            // notification rather than as an in-place update.
            mNm.cancel(mId);
            mBuilder.setContentTitle(title).setContentText(content)
                    .setTicker(setTickerTitle).setAutoCancel(true).setOngoing(false)
                    .setProgress(max, currentProgress, false);
            if (intent != null){
                mBuilder.setContentIntent(intent);
            }

            int isSoundOrVibrate = 0;

            spUtil = SPUtil.getSharedPreferences(mContext);
            boolean isMute, isVibrate;
            isMute = spUtil.getBoolean("mute", true);
            isVibrate = spUtil.getBoolean("vibration", true);

            if(!isMute)
            {
                isSoundOrVibrate |= Notification.DEFAULT_SOUND;
            }
            if(isVibrate)
            {
                isSoundOrVibrate |= Notification.DEFAULT_VIBRATE;
            }
            mBuilder.setDefaults(isSoundOrVibrate);
        } else {
            // A defaults value of 0 keeps each intermediate update from sounding or vibrating.
            mBuilder.setContentTitle(title).setContentText(content)
                    .setTicker(setTickerTitle).setAutoCancel(false).setOngoing(true)
                    .setDefaults(0)
                    .setProgress(max, currentProgress, false);
            if (intent != null){
                mBuilder.setContentIntent(intent);
            }
        }
        mNm.notify(mId, mBuilder.build());
        return mId;
    }

    public void cancelNotify(int flagId)
    {
        // Accepts any id, so it can also cancel notifications posted by other instances.
        mNm.cancel(flagId);
    }

    private PendingIntent getDefalutIntent(int flags) {
        // Targets an empty Intent with request code 1. It serves as the content intent until a
        // show call supplies another.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, new Intent(),
                flags);
        return pendingIntent;
    }
}
