// Part of the stand-in for the AMap location and search SDKs (com.amap.api.services.core), a plain stand-in.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * Part of the stand-in for the AMap location and search SDKs (plain stand-in; the SDK has no such
 * class): a few Chinese city centres with the province, district, township, street and codes that
 * the location and search stand-ins give for points near them. A point belongs to the nearest
 * centre; its house number comes from its coordinates.
 */
public final class StandInArea {
    private static final String[] ROWS = {
            "北京市,北京市,东城区,东华门街道,东长安街,110101,010,39.9087,116.3975",
            "上海市,上海市,黄浦区,南京东路街道,南京东路,310101,021,31.2304,121.4737",
            "广东省,广州市,越秀区,北京街道,北京路,440104,020,23.1291,113.2644",
            "广东省,深圳市,福田区,莲花街道,深南大道,440304,0755,22.5431,114.0579",
            "四川省,成都市,锦江区,春熙路街道,春熙路,510104,028,30.5728,104.0668",
            "浙江省,杭州市,上城区,湖滨街道,延安路,330102,0571,30.2741,120.1551",
            "湖北省,武汉市,江岸区,大智街道,中山大道,420102,027,30.5928,114.3055",
            "陕西省,西安市,碑林区,南院门街道,南大街,610103,029,34.3416,108.9398",
            "江苏省,南京市,玄武区,新街口街道,中山路,320102,025,32.0603,118.7969",
            "重庆市,重庆市,渝中区,解放碑街道,民族路,500103,023,29.5630,106.5516",
            "安徽省,合肥市,蜀山区,三里庵街道,长江西路,340104,0551,31.8206,117.2272",
    };

    public final String province;
    public final String city;
    public final String district;
    public final String township;
    public final String street;
    public final String adCode;
    public final String cityCode;
    public final double latitude;
    public final double longitude;

    private StandInArea(String row) {
        String[] f = row.split(",");
        province = f[0];
        city = f[1];
        district = f[2];
        township = f[3];
        street = f[4];
        adCode = f[5];
        cityCode = f[6];
        latitude = Double.parseDouble(f[7]);
        longitude = Double.parseDouble(f[8]);
    }

    /** The area whose centre is nearest to the point. */
    public static StandInArea nearest(double lat, double lng) {
        StandInArea best = null;
        float bestDistance = Float.MAX_VALUE;
        for (String row : ROWS) {
            StandInArea area = new StandInArea(row);
            float d = AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(area.latitude, area.longitude));
            if (d < bestDistance) {
                best = area;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * The area whose city name (without "市") occurs in the first text that names one, else the
     * first area.
     */
    public static StandInArea named(String... texts) {
        for (String text : texts) {
            for (String row : ROWS) {
                StandInArea area = new StandInArea(row);
                if (text != null && text.contains(area.city.replace("市", ""))) {
                    return area;
                }
            }
        }
        return new StandInArea(ROWS[0]);
    }

    /** Street and house number for a point, e.g. "东长安街123号". */
    public String streetAddress(double lat, double lng) {
        return street + (1 + (int) Math.abs(Math.round(lat * 1e4) + Math.round(lng * 1e4)) % 300) + "号";
    }

    /** Province, city (when it differs), district, township, street and number for a point. */
    public String formatAddress(double lat, double lng) {
        return province + (city.equals(province) ? "" : city) + district + township + streetAddress(lat, lng);
    }

    /** A point near the centre, up to about 3 km off, that depends only on the name. */
    public LatLonPoint pointFor(String name) {
        int h = name.hashCode();
        return new LatLonPoint(latitude + ((h & 0xffff) / 65535.0 - 0.5) * 0.05,
                longitude + (((h >>> 16) & 0xffff) / 65535.0 - 0.5) * 0.05);
    }
}
