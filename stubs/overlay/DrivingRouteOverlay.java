// Small working replacement for the overlay.* helpers of the AMap route/track demo code.
package overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the AMap route-demo overlay: draws a drive route on the map as a
 * line in the drive colour from the start through the through points to the end (the legs the
 * route stand-in measures), with a start and an end marker. Subclasses choose the marker images
 * (null draws the map's plain dot) and the colour.
 */
public class DrivingRouteOverlay {
    private final AMap map;
    private final List<LatLng> points = new ArrayList<LatLng>();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> lines = new ArrayList<Polyline>();

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        this.map = map;
        points.add(toLatLng(start));
        if (throughPoints != null) {
            for (LatLonPoint p : throughPoints) {
                points.add(toLatLng(p));
            }
        }
        points.add(toLatLng(end));
    }

    public void addToMap() {
        lines.add(map.addPolyline(new PolylineOptions().addAll(points).color(getDriveColor()).width(18)));
        markers.add(map.addMarker(new MarkerOptions().position(points.get(0)).icon(getStartBitmapDescriptor())));
        markers.add(map.addMarker(new MarkerOptions().position(points.get(points.size() - 1))
                .icon(getEndBitmapDescriptor())));
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline line : lines) {
            line.remove();
        }
        markers.clear();
        lines.clear();
    }

    /** The route is drawn without step nodes, so there are no node icons to show or hide. */
    public void setNodeIconVisibility(boolean visible) {
    }

    public void zoomToSpan() {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng point : points) {
            bounds.include(point);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return null;
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return null;
    }

    protected int getDriveColor() {
        return 0xFF537EDC;
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
