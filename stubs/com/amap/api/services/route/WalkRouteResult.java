// Stand-in for the AMap search SDK (com.amap.api.services.route), a plain stand-in.
package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK (plain stand-in): the app plans no walk routes, so the
 * stand-in never makes this result; it is only the parameter type of the listener.
 */
public class WalkRouteResult extends RouteResult {
    private WalkRouteResult() {
        super(null, null);
    }
}
