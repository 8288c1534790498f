// Stand-in for the AMap location SDK (com.amap.api.fence), a plain stand-in.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the AMap location SDK (plain stand-in): a geofence client. The app sets it up
 * (broadcast action, trigger kinds, listener) but adds no fence, so there is never a fence to
 * create or to enter or leave, and the client has nothing to report.
 */
public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    public static final int GEOFENCE_STAYED = 4;

    private final Context context;

    public GeoFenceClient(Context context) {
        this.context = context;
    }

    public PendingIntent createPendingIntent(String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setActivateAction(int action) {
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
    }
}
