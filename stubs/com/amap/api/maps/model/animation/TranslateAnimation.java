// Stand-in for the AMap map SDK (com.amap.api.maps.model.animation), a plain stand-in.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap map SDK (plain stand-in): moves a marker towards a point.
 */
public class TranslateAnimation extends Animation {
    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    @Override
    public LatLng getTarget() {
        return target;
    }
}
