// Stand-in for the AMap search SDK (com.amap.api.services.geocoder), a plain stand-in.
package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK (plain stand-in): the address found for a point.
 */
public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;
    private final String township;
    private final String adCode;

    RegeocodeAddress(String formatAddress, String province, String city, String district, String township,
                     String adCode) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.city = city;
        this.district = district;
        this.township = township;
        this.adCode = adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getAdCode() {
        return adCode;
    }
}
