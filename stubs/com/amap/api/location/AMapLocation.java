// Stand-in for the AMap location SDK (com.amap.api.location), a plain stand-in.
package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK (plain stand-in): a position fix with the address fields
 * the stand-in client fills in.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String address = "";
    String aoiName = "";
    String adCode = "";
    String cityCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return LOCATION_SUCCESS;
    }

    public String getErrorInfo() {
        return "success";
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

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
