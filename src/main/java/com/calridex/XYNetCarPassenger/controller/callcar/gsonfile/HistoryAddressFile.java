/*
 * Holds one via address as seven strings, latitude and longitude included, filled through setters.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** A via address picked on the charter form. */
public class HistoryAddressFile {

    /**
     * address is the only field with a getter; the other six can be set but not read back through
     * this class.
     */
    private String address;
    private String cityCode;
    /**
     * Coordinates are kept as strings, so callers must convert them before any numeric use.
     */
    private String cityLat;
    private String cityLon;
    private String cityName;
    private String nameResult;
    private String areaCode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityLat(String cityLat) {
        this.cityLat = cityLat;
    }

    public void setCityLon(String cityLon) {
        this.cityLon = cityLon;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setNameResult(String nameResult) {
        this.nameResult = nameResult;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
