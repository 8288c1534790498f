// Stand-in for the AMap search SDK (com.amap.api.services.geocoder), a plain stand-in.
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * Stand-in for the AMap search SDK (plain stand-in): the places found for a name.
 */
public class GeocodeResult {
    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
