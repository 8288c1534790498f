// Small working replacement for the overlay.* helpers of the AMap route/track demo code.
package overlay;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the AMap track-demo path record: a recorded trip's points,
 * start and end points, distance, duration and date, as DbAdapter stores them.
 */
public class PathRecord {
    private List<AMapLocation> pathline = new ArrayList<AMapLocation>();
    private AMapLocation startpoint;
    private AMapLocation endpoint;
    private String distance;
    private String duration;
    private String date;

    public void addpoint(AMapLocation point) {
        pathline.add(point);
    }

    public List<AMapLocation> getPathline() {
        return pathline;
    }

    public void setPathline(List<AMapLocation> pathline) {
        this.pathline = pathline;
    }

    public AMapLocation getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(AMapLocation startpoint) {
        this.startpoint = startpoint;
    }

    public AMapLocation getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(AMapLocation endpoint) {
        this.endpoint = endpoint;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
