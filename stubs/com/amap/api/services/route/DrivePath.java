// Stand-in for the AMap search SDK (com.amap.api.services.route), a plain stand-in.
package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK (plain stand-in): a driving path.
 */
public class DrivePath extends Path {
    DrivePath(float distance, long duration) {
        super(distance, duration);
    }
}
