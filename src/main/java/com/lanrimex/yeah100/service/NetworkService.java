/*
 * Background service that owns one NetworkReceiver for its lifetime. It registers the receiver for
 * connectivity-change broadcasts in onCreate and unregisters it in onDestroy, so the receiver only
 * gets them while the service exists. It cannot be bound.
 */
package com.lanrimex.yeah100.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.lanrimex.yeah100.receiver.NetworkReceiver;

/**
 * 网络业务：运行期间监听网络连接变化（断网时由NetworkReceiver提示）
 */
public class NetworkService extends Service {

    private NetworkReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new NetworkReceiver();
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // registers the receiver again in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
