/*
 * Reports whether the device has a connected active network. It returns false when the application
 * context, the connectivity service or the active network info is missing, and true only when an
 * active network reports isConnected.
 */
package com.calridex.XYNetCarPassenger.push;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calridex.XYNetCarPassenger.base.BaseApplication;

public class NetworkUtil {
    public static boolean isNetworkConnect() {
        if (BaseApplication.getAppContext() == null)
            return false;

        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            if (connectivity.getActiveNetworkInfo() != null) {
                return connectivity.getActiveNetworkInfo().isConnected();
            }
        }
        return false;
    }

}
