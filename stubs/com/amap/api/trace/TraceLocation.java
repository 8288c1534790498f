// Stand-in for the AMap trace SDK (com.amap.api.trace), a plain stand-in.
package com.amap.api.trace;

/**
 * Stand-in for the AMap trace SDK (plain stand-in): one recorded track point (the
 * stand-in server uses its place and time).
 */
public class TraceLocation {
    private final double latitude;
    private final double longitude;
    private final long time;

    public TraceLocation(double latitude, double longitude, float speed, float bearing, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
