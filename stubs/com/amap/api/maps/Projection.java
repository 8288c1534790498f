// Stand-in for the AMap map SDK (com.amap.api.maps), a plain stand-in.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap map SDK (plain stand-in): Web Mercator between map points and view
 * pixels, with the camera target at the centre of the view and 256 * 2^zoom pixels around the
 * world.
 */
public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double z = camera.zoom;
        return new Point(
                (int) Math.round(x(point.longitude, z) - x(camera.target.longitude, z) + width / 2.0),
                (int) Math.round(y(point.latitude, z) - y(camera.target.latitude, z) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double z = camera.zoom;
        double wx = x(camera.target.longitude, z) + point.x - width / 2.0;
        double wy = y(camera.target.latitude, z) + point.y - height / 2.0;
        return new LatLng(lat(wy, z), lng(wx, z));
    }

    static double scale(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double x(double lng, double zoom) {
        return (lng + 180) / 360 * scale(zoom);
    }

    static double y(double lat, double zoom) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale(zoom);
    }

    static double lng(double x, double zoom) {
        return x / scale(zoom) * 360 - 180;
    }

    static double lat(double y, double zoom) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / scale(zoom)) * 2 * Math.PI)) - Math.PI / 2);
    }
}
