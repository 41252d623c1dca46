/*
 * Reacts to a broadcast by asking the connectivity service for the active network. When none is
 * active it passes a message to MyToast.showLong and returns; otherwise it does nothing visible.
 */
package com.lanrimex.yeah100.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrimex.yeah100.utils.MyToast;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivityManager.getNetworkInfo(0);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(1);
        // getActiveNetworkInfo returns null when no network is active, and that is the only case
        // acted on below.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info==null){
            MyToast.showLong(context, "网络已断开");
            return;
        }
    }

}
