// Stand-in for the AMap map SDK (com.amap.api.maps), a plain stand-in.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the AMap map SDK (plain stand-in): camera moves to a point, a camera position, or
 * the zoom and centre that fit a rectangle inside the view less its padding (zoom 3 to 19).
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int right,
                                                   final int top, final int bottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                double spanX = Projection.x(ne.longitude, 0) - Projection.x(sw.longitude, 0);
                double spanY = Projection.y(sw.latitude, 0) - Projection.y(ne.latitude, 0);
                double fitX = Math.max(1, width - left - right) / Math.max(spanX, 1e-9);
                double fitY = Math.max(1, height - top - bottom) / Math.max(spanY, 1e-9);
                float zoom = (float) Math.max(3, Math.min(19, Math.log(Math.min(fitX, fitY)) / Math.log(2)));
                // The middle of the rectangle goes to the middle of the padded area.
                double cx = (Projection.x(sw.longitude, zoom) + Projection.x(ne.longitude, zoom)) / 2 - (left - right) / 2.0;
                double cy = (Projection.y(sw.latitude, zoom) + Projection.y(ne.latitude, zoom)) / 2 - (top - bottom) / 2.0;
                return new CameraPosition(new LatLng(Projection.lat(cy, zoom), Projection.lng(cx, zoom)),
                        zoom, current.tilt, current.bearing);
            }
        };
    }
}
