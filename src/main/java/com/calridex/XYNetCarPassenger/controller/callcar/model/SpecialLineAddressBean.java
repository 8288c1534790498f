/*
 * Seven String fields, each with a plain getter and setter and no checks, so any of them may be
 * null or empty. No field has a default, so each getter returns null until its setter runs.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.io.Serializable;

/**
 * A special-line address (city, coordinates as text, address), passed as extra "responseBean" and
 * on RxBus.
 */
public class SpecialLineAddressBean implements Serializable {

    private String cityName;
    private String cityCode;
    /**
     * Latitude and longitude are kept as text, so callers must parse them; nothing here checks
     * their form.
     */
    private String cityLat;
    private String cityLon;
    private String address;
    private String addressXiangq;
    /**
     * Holds whatever the caller sets; nothing here derives it from cityName.
     */
    private String initial;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityLat() {
        return cityLat;
    }

    public void setCityLat(String cityLat) {
        this.cityLat = cityLat;
    }

    public String getCityLon() {
        return cityLon;
    }

    public void setCityLon(String cityLon) {
        this.cityLon = cityLon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressXiangq() {
        return addressXiangq;
    }

    public void setAddressXiangq(String addressXiangq) {
        this.addressXiangq = addressXiangq;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }
}
