// Stand-in for the AMap map SDK (com.amap.api.maps), a plain stand-in.
package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK (plain stand-in): option constants.
 */
public class AMapOptions {
    public static final int ZOOM_POSITION_RIGHT_CENTER = 1;
}
