// Stand-in for the AMap search SDK (com.amap.api.services.route), a plain stand-in.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (plain stand-in): the route server. A drive route goes from
 * the start through the via points to the end. Its distance is the great-circle length of those
 * legs times 1.3 for the roads; its time is that distance at 30 km/h; the taxi fare is 13 yuan
 * for the first 3 km and 2.3 yuan for each further km. It answers on the main looper.
 */
public class RouteSearch {
    private static final float ROAD_FACTOR = 1.3f;
    private static final float SPEED_METRES_PER_SECOND = 30000f / 3600f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<LatLonPoint>();
        points.add(query.fromAndTo.from);
        if (query.passedByPoints != null) {
            points.addAll(query.passedByPoints);
        }
        points.add(query.fromAndTo.to);
        float straight = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            straight += AMapUtils.calculateLineDistance(
                    new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()),
                    new LatLng(points.get(i + 1).getLatitude(), points.get(i + 1).getLongitude()));
        }
        float distance = straight * ROAD_FACTOR;
        long duration = Math.round(distance / SPEED_METRES_PER_SECOND);
        float taxiCost = 13f + Math.max(0f, distance / 1000f - 3f) * 2.3f;
        final DriveRouteResult result = new DriveRouteResult(query.fromAndTo.from, query.fromAndTo.to,
                Collections.singletonList(new DrivePath(distance, duration)), taxiCost);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedByPoints;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int resultCode);

        void onDriveRouteSearched(DriveRouteResult result, int resultCode);

        void onWalkRouteSearched(WalkRouteResult result, int resultCode);

        void onRideRouteSearched(RideRouteResult result, int resultCode);
    }
}
