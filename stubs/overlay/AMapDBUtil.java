// Small working replacement for the overlay.* helpers of the AMap route/track demo code.
package overlay;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.TraceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the AMap track-demo utility: turns recorded fixes into map
 * points or trace-correction points.
 */
public class AMapDBUtil {
    public static List<LatLng> parseLatLngList(List<AMapLocation> list) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (AMapLocation location : list) {
            points.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return points;
    }

    public static List<TraceLocation> parseTraceLocationList(List<AMapLocation> list) {
        List<TraceLocation> points = new ArrayList<TraceLocation>();
        for (AMapLocation location : list) {
            points.add(new TraceLocation(location.getLatitude(), location.getLongitude(),
                    location.getSpeed(), location.getBearing(), location.getTime()));
        }
        return points;
    }
}
