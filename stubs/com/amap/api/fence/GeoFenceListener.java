// Stand-in for the AMap location SDK (com.amap.api.fence), a plain stand-in.
package com.amap.api.fence;

import java.util.List;

/**
 * Stand-in for the AMap location SDK (plain stand-in): told when fences have been created.
 */
public interface GeoFenceListener {
    void onGeoFenceCreateFinished(List<GeoFence> fences, int errorCode, String customId);
}
