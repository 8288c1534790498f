// Stand-in for the AMap search SDK (com.amap.api.services.core), a plain stand-in.
package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK (plain stand-in): the result code of a successful search.
 */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
