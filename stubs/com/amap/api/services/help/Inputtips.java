// Stand-in for the AMap search SDK (com.amap.api.services.help), a plain stand-in.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (plain stand-in): the input-tips server. It answers on the
 * main looper with tips made from the keyword: the keyword itself and its four gates, each at a
 * point near the centre of the query's city (or else the city in the keyword; Beijing when
 * neither names a known city, see {@link StandInArea}) that depends on the tip's name. An empty
 * keyword gives no tips.
 */
public class Inputtips {
    private static final String[] SUFFIXES = {"", "(东门)", "(西门)", "(南门)", "(北门)"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<Tip>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        if (!keyword.isEmpty()) {
            StandInArea area = StandInArea.named(query.city, keyword);
            for (String suffix : SUFFIXES) {
                String name = keyword + suffix;
                LatLonPoint p = area.pointFor(name);
                tips.add(new Tip("B0" + Integer.toHexString(name.hashCode()), name,
                        area.province + (area.city.equals(area.province) ? "" : area.city) + area.district,
                        area.adCode, area.streetAddress(p.getLatitude(), p.getLongitude()), p));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }
}
