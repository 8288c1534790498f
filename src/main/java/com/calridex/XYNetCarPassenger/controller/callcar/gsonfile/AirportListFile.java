/*
 * Holds a reply made of code, msg and a list of Response rows. Each row mixes city fields
 * (cityCode, cityName, busnStatus), place fields (name, address, lat, lng) and line fields (flyId,
 * flyName, flyAddress, flyCode, linePrice, lineTypeName), and it gets whichever keys the reply
 * carries. The outer fields have getters only, while some row fields also have setters, so callers
 * can change a row after parsing.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

import java.util.List;

/**
 * Reply of airport.getAirportInfo and passager.getCityList (passenger.updOrder reads only code).
 */
public class AirportListFile {

    private String code;
    private String msg;
    /**
     * Null when the reply carries no response list, so callers must check it before iterating.
     */
    private List<Response> response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Response> getResponse() {
        return response;
    }

    /**
     * Not static, so each row belongs to an enclosing AirportListFile instance and cannot be
     * created without one.
     */
    public class Response {

        private String cityCode;
        private String cityName;
        /**
         * Primitive, so an absent key leaves 0 rather than null.
         */
        private int busnStatus;
        private String name;
        private String address;
        /**
         * lat and lng are primitive doubles, so a missing coordinate reads as 0.0 and cannot be
         * told apart from a real zero.
         */
        private double lat;
        private double lng;
        private String flyId;
        /**
         * Also primitive, so an absent price reads as 0.0.
         */
        private double linePrice;
        private String lineTypeName;
        private String flyName;
        private String flyAddress;
        private String flyCode;

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public int getBusnStatus() {
            return busnStatus;
        }

        public void setBusnStatus(int busnStatus) {
            this.busnStatus = busnStatus;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getFlyId() {
            return flyId;
        }

        public double getLinePrice() {
            return linePrice;
        }

        public void setLinePrice(double linePrice) {
            this.linePrice = linePrice;
        }

        public String getLineTypeName() {
            return lineTypeName;
        }

        public String getFlyName() {
            return flyName;
        }

        public void setFlyName(String flyName) {
            this.flyName = flyName;
        }

        public String getFlyAddress() {
            return flyAddress;
        }

        public void setFlyAddress(String flyAddress) {
            this.flyAddress = flyAddress;
        }

        public String getFlyCode() {
            return flyCode;
        }

        public void setFlyCode(String flyCode) {
            this.flyCode = flyCode;
        }
    }
}
