/*
 * Downloads the APK described by Yeah100.versionInfo to external storage as soon as the service is
 * created, shows its progress in a notification and opens the package installer when the download
 * finishes. onCreate decides whether a file already on disk may be resumed by checking for a total
 * length saved in the "yeah100.cfg" preferences, and the download callbacks then save, read and
 * clear that total. On success the saved total is removed, the notification is cancelled and the
 * installer is started. On failure the file is deleted unless it is judged already complete. In
 * both cases the service stops itself.
 */
package com.lanrimex.yeah100.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.lanrimex.yeah100.utils.NotificationUtil;
import com.lanrimex.yeah100.utils.SPUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 版本更新服务
 */
public class VersionUpdateService extends Service {
	
	/**
	 * Preference key holding the full size of the file; its presence marks a partial file on disk
	 * as resumable.
	 */
	private static final String TOTAL_LENGTH="total_length"; 	// 总长度键值（断点使用）
	
	private int mMax = 100;						// 进度最大值
	/**
	 * Id returned by showProgressNotify, needed to cancel that notification after success.
	 */
	private int mFlagId;
	private Context mContext;
	/**
	 * Last percentage shown in the notification, used to throttle redraws.
	 */
	private int mProgress;
	private NotificationUtil mNotificationUtil;		// 通知工具类
	private SPUtil spUtil;
	private String filePath = null;					// 文件路径
	private String latestVersion = null;			// 最新版本号
    /**
     * Set in onCreate when a partial file and its saved total both exist; onLoading then takes the
     * total from preferences instead of from the callback.
     */
    private boolean isResume = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Works only as a started service; binding returns no interface.
		return null;
	}
	
	/**
	 * 服务初始化
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		latestVersion = Yeah100.versionInfo.getLatestVersion();
		filePath = Environment.getExternalStorageDirectory() + "/" + Yeah100.versionInfo.getName() + "_v" + latestVersion + ".apk";
        File file = new File(filePath);
		spUtil = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
        // A leftover file without a saved total cannot be resumed, so it is deleted and the
        // download starts over.
        if(file.exists() && file.isFile()){
            long totalLength = spUtil.getLong(TOTAL_LENGTH,-1);
            if(totalLength == -1) {
                file.delete();
            } else {
               isResume = true;
            }
        }
		HttpUtils http = new HttpUtils();
		// The arguments follow xUtils' download(url, target, autoResume, autoRename, callback):
		// resume into the same path and do not rename.
		http.download(Yeah100.versionInfo.getUrl(), filePath, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                // The other callbacks use mNotificationUtil, so they depend on onStart having run
                // first.
                mNotificationUtil = new NotificationUtil(mContext);
                mFlagId = mNotificationUtil.showProgressNotify(mMax, 0, "正在下载...", Yeah100.versionInfo.getName(), "当前进度(0%)" , null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if(isResume){
                    total = spUtil.getLong(TOTAL_LENGTH,-1);
                } else {
                    spUtil.putLong(TOTAL_LENGTH,total);
                }
                // Whole percentages, e.g. 3,000,000 of 10,000,000 bytes gives 30; the notification
                // is redrawn only when that rises by at least 2 over the last value shown.
                if(current <= total) {
                    int progress = (int) (current*100/total);
                    if(progress - mProgress > 1 ){
                        mProgress = progress;
                        mFlagId = mNotificationUtil.showProgressNotify(mMax, mProgress, "正在下载...", Yeah100.versionInfo.getName() + "_v" + latestVersion, "当前进度(" + progress + "%)" , null);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                File file = responseInfo.result;
                downLoadSuccess(file);
            }

            // Clearing the saved total keeps the next run from treating this file as resumable;
            // the APK is then opened with the package-archive MIME type, the progress notification
            // is cancelled and the service stops.
            private void downLoadSuccess(File file) {
                // 成功下载后, 清空断点下载标识数据
                spUtil.remove(TOTAL_LENGTH);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK is required because the activity is started from a Service context
                // rather than an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                mNotificationUtil.cancelNotify(mFlagId);
                VersionUpdateService.this.startActivity(intent);
                VersionUpdateService.this.stopSelf();
            }

            // A failure is accepted as a finished download only if a total is saved, it equals the
            // file length and the message is exactly the one tested below; every other path falls
            // through, shows the failure notification and deletes the file.
            @Override
            public void onFailure(HttpException error, String msg) {
                // 下载失败，判断失败是否是完成下载引起的
                if(spUtil.getLong(TOTAL_LENGTH,-1) == -1){
                    file.delete();
                } else if(spUtil.getLong(TOTAL_LENGTH,-1) != file.length()){
                    file.delete();
                } else {
                    if("maybe the file has downloaded completely".equals(msg)){
                        downLoadSuccess(file);
                        return ;
                    }
                }
                mNotificationUtil.showProgressNotify(mMax, mMax, "下载失败", Yeah100.versionInfo.getName() + "" + latestVersion, "下载失败" , null);
                if(file.exists() && file.isFile()){
                    file.delete();
                }
                stopSelf();
            }
        });
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
