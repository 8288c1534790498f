// Stand-in for the AMap map SDK (com.amap.api.maps.model), a plain stand-in.
package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK (plain stand-in): what a new marker looks like and where it is.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** The stand-in shows no info windows, so the title is not kept. */
    public MarkerOptions title(String title) {
        return this;
    }

    /** The stand-in has no gestures on markers. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** The stand-in map is never tilted, so flat and upright markers look the same. */
    public MarkerOptions setFlat(boolean flat) {
        return this;
    }
}
