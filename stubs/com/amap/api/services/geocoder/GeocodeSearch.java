// Stand-in for the AMap search SDK (com.amap.api.services.geocoder), a plain stand-in.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInArea;

import java.util.Collections;

/**
 * Stand-in for the AMap search SDK (plain stand-in): the geocoding server. It answers on the main
 * looper. A reverse lookup gives the address of the nearest area in {@link StandInArea}, with a
 * house number from the point. A lookup by name gives a point near the centre of the city named
 * in the query (or else in the name; Beijing when neither names a known city) that depends on
 * the name.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        StandInArea area = StandInArea.nearest(p.getLatitude(), p.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(
                area.formatAddress(p.getLatitude(), p.getLongitude()), area.province, area.city,
                area.district, area.township, area.adCode));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        String name = query.locationName == null ? "" : query.locationName;
        StandInArea area = StandInArea.named(query.city, name);
        final GeocodeResult result = new GeocodeResult(
                Collections.singletonList(new GeocodeAddress(area.pointFor(name))));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }
}
