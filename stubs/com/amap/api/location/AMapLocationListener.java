// Stand-in for the AMap location SDK (com.amap.api.location), a plain stand-in.
package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK (plain stand-in): receives the client's fixes.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
