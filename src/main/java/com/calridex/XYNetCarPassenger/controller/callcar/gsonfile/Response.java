/*
 * Holds one driver's details and trip state. Setters let callers build it field by field from
 * order replies, while reflective parsing fills it from a pushed message. Because it is
 * Serializable, it can be passed whole as an extra, provided every field type stays serializable.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

import java.io.Serializable;

/**
 * A driver card: built from order replies and read from the push "response"; passed in lists as
 * extra "driverInfo".
 */
public class Response implements Serializable {

    private String driverId;
    private String name;
    private String loginMobile;
    private String plateNum;
    private String plateColor;
    private String brand;
    private String carModel;
    private String imgAvator;
    private String casherNum;
    /**
     * A boxed Double, so it is null when absent; unboxing it to double without a null check throws
     * NullPointerException.
     */
    private Double avgEvalStar;
    /**
     * Kept as a string here, while DriverInfoResponse reads tripStatus as an int.
     */
    private String tripStatus;
    /**
     * A primitive int, so it is 0 when never set or absent from the source.
     */
    private int icu;
    /**
     * Has a getter but no setter, so within this class only reflective parsing can fill it; a card
     * built through setters leaves it null.
     */
    private String tripId;

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginMobile() {
        return loginMobile;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getImgAvator() {
        return imgAvator;
    }

    public void setImgAvator(String imgAvator) {
        this.imgAvator = imgAvator;
    }

    public String getCasherNum() {
        return casherNum;
    }

    public void setCasherNum(String casherNum) {
        this.casherNum = casherNum;
    }

    public Double getAvgEvalStar() {
        return avgEvalStar;
    }

    public void setAvgEvalStar(Double avgEvalStar) {
        this.avgEvalStar = avgEvalStar;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    public int getIcu() {
        return icu;
    }

    public void setIcu(int icu) {
        this.icu = icu;
    }

    public String getTripId() {
        return tripId;
    }
}
