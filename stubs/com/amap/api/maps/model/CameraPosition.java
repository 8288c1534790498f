// Stand-in for the AMap map SDK (com.amap.api.maps.model), a plain stand-in.
package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK (plain stand-in): where the camera looks (the centre of the map
 * view) and at which zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
