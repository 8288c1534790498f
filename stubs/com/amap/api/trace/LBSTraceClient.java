// Stand-in for the AMap trace SDK (com.amap.api.trace), a plain stand-in.
package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap trace SDK (plain stand-in): the track-correction server. It answers on
 * the main looper. The corrected track is the recorded one without repeated points; its distance
 * (metres) is the great-circle length, and its waiting time (seconds) is the time spent between
 * repeated points. Fewer than two points fail the request.
 */
public class LBSTraceClient {
    public static final int TYPE_AMAP = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    public void queryProcessedTrace(final int lineId, List<TraceLocation> locations, int type,
                                    final TraceListener listener) {
        final List<LatLng> points = new ArrayList<LatLng>();
        float distance = 0;
        long waitingMillis = 0;
        for (int i = 0; i < locations.size(); i++) {
            TraceLocation l = locations.get(i);
            LatLng point = new LatLng(l.getLatitude(), l.getLongitude());
            if (i > 0) {
                float step = AMapUtils.calculateLineDistance(points.get(points.size() - 1), point);
                if (step < 1) {
                    waitingMillis += l.getTime() - locations.get(i - 1).getTime();
                    continue;
                }
                distance += step;
            }
            points.add(point);
        }
        final int meters = Math.round(distance);
        final int waitingSeconds = (int) (waitingMillis / 1000);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (locations.size() < 2) {
                    listener.onRequestFailed(lineId, "too few points to correct");
                } else {
                    listener.onTraceProcessing(lineId, 0, points);
                    listener.onFinished(lineId, points, meters, waitingSeconds);
                }
            }
        });
    }
}
