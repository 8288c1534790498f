// Stand-in for the AMap search SDK (com.amap.api.services.route), a plain stand-in.
package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK (plain stand-in): a path's length in metres and time in
 * seconds.
 */
public class Path {
    private final float distance;
    private final long duration;

    Path(float distance, long duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
