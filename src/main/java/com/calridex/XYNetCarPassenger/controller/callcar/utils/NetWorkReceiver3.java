package com.calridex.XYNetCarPassenger.controller.callcar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the network state of the last connectivity broadcast in networkStatusCode: 0 offline,
 * 1 online, -1 while no broadcast has come yet.
 */
public class NetWorkReceiver3 extends BroadcastReceiver {

    public static int networkStatusCode = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            networkStatusCode = (info != null && info.isConnected()) ? 1 : 0;
        }
    }
}
