// Stand-in for the AMap location SDK (com.amap.api.location), a plain stand-in.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInArea;

/**
 * Stand-in for the AMap location SDK (plain stand-in): the device. Once started, it reports the
 * position set in the system property {@code standin.location} ("lat,lng"; default a point in
 * central Beijing) to its listener on the main looper, then again every interval unless the
 * option asks for one fix. The property is read at each fix, so a run can move the device. The
 * address fields are those of the nearest area in {@link StandInArea}.
 */
public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            // The next fix is queued first, so a listener that stops or restarts the client
            // takes it back.
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stopLocation() {
        handler.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate() {
        String[] latLng = System.getProperty("standin.location", "39.9087,116.3975").split(",");
        double lat = Double.parseDouble(latLng[0].trim());
        double lng = Double.parseDouble(latLng[1].trim());
        StandInArea area = StandInArea.nearest(lat, lng);
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.province = area.province;
        location.city = area.city;
        location.district = area.district;
        location.street = area.street;
        location.address = area.formatAddress(lat, lng);
        location.aoiName = area.streetAddress(lat, lng);
        location.adCode = area.adCode;
        location.cityCode = area.cityCode;
        return location;
    }
}
