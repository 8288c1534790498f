// Stand-in for the AMap map SDK (com.amap.api.maps.model.animation), a plain stand-in.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap map SDK (plain stand-in): a marker animation. The stand-in runs it at
 * once, so only where it ends counts: the interpolator's value at the end (linear when none).
 */
public abstract class Animation {
    private Interpolator interpolator;

    public void setDuration(long duration) {
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Used by the Marker stand-in: the interpolated fraction of the way to the target. */
    public float getInterpolation(float input) {
        return interpolator == null ? input : interpolator.getInterpolation(input);
    }

    /** Used by the Marker stand-in: the point the animation moves towards. */
    public abstract LatLng getTarget();
}
