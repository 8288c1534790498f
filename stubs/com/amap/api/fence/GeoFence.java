// Stand-in for the AMap location SDK (com.amap.api.fence), a plain stand-in.
package com.amap.api.fence;

/**
 * Stand-in for the AMap location SDK (plain stand-in): a geofence. The app adds none, so the
 * stand-in client never makes one.
 */
public class GeoFence {
}
