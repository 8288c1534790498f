// Stand-in for the AMap map SDK (com.amap.api.maps), a plain stand-in.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the AMap map SDK (plain stand-in): a camera move, worked out against the camera
 * before it and the size of the map view.
 */
public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
