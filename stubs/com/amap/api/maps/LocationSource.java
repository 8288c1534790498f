// Stand-in for the AMap map SDK (com.amap.api.maps), a plain stand-in.
package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap map SDK (plain stand-in): the app's source of "my location". The map
 * calls activate when its location layer is enabled and deactivate when it is disabled.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
