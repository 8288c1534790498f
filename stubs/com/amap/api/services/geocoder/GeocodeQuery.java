// Stand-in for the AMap search SDK (com.amap.api.services.geocoder), a plain stand-in.
package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK (plain stand-in): a place name to look up, within a city.
 */
public class GeocodeQuery {
    final String locationName;
    final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }
}
