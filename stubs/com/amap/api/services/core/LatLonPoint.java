// Stand-in for the AMap search SDK (com.amap.api.services.core), a plain stand-in.
package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK (plain stand-in): a latitude/longitude pair in degrees.
 */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
