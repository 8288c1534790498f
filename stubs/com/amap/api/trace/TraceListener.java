// Stand-in for the AMap trace SDK (com.amap.api.trace), a plain stand-in.
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for the AMap trace SDK (plain stand-in): receives a track correction's progress and
 * result.
 */
public interface TraceListener {
    void onRequestFailed(int lineId, String errorInfo);

    void onTraceProcessing(int lineId, int index, List<LatLng> segment);

    void onFinished(int lineId, List<LatLng> points, int distance, int waitingTime);
}
