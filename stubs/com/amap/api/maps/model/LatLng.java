// Stand-in for the AMap map SDK (com.amap.api.maps.model), a plain stand-in.
package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK (plain stand-in): a latitude/longitude pair in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
