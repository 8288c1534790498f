/*
 * Models a reply made of a code, a msg and a nested Response body. The body holds a settingId and
 * two saved places, Home and Cmpy, each with an address text, a Del text, a latitude, a longitude,
 * a city code and a city name. All state lives in private fields exposed through getters and
 * setters, and nothing is computed or validated, so callers must check code and null-test the
 * Response before reading it.
 */
package com.calridex.XYNetCarPassenger.controller.setting.gsonfile;

public class SearchAddressFile {
    private String code;
    private String msg;
    /**
     * Stays null until set, so getResponse returns null for a reply without a body.
     */
    private Response response;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * An inner, non-static class: outside an instance method of SearchAddressFile, creating one by
     * hand needs an enclosing instance, as in file.new Response().
     */
    public class Response {
        private String addrHome;
        private String addrHomeDel;
        /**
         * Coordinates are primitive doubles that default to 0.0, so an unset latitude or longitude
         * cannot be told apart from a real value of zero.
         */
        private double addrHomeLat;
        private double addrHomeLng;
        private String addrCmpy;
        private String addrCmpyDel;
        private double addrCmpyLat;
        private double addrCmpyLng;
        /**
         * The Cmpy and Home city pairs are separate fields; setting one group leaves the other
         * untouched.
         */
        private String cmpyCityCode;
        private String cmpyCityName;
        private String settingId;
        private String homeCityCode;
        private String homeCityName;

        public String getHomeCityCode() {
            return homeCityCode;
        }

        public void setHomeCityCode(String homeCityCode) {
            this.homeCityCode = homeCityCode;
        }

        public String getHomeCityName() {
            return homeCityName;
        }

        public void setHomeCityName(String homeCityName) {
            this.homeCityName = homeCityName;
        }

        public String getCmpyCityCode() {
            return cmpyCityCode;
        }

        public void setCmpyCityCode(String cmpyCityCode) {
            this.cmpyCityCode = cmpyCityCode;
        }

        public String getCmpyCityName() {
            return cmpyCityName;
        }

        public void setCmpyCityName(String cmpyCityName) {
            this.cmpyCityName = cmpyCityName;
        }

        public String getSettingId() {
            return settingId;
        }

        public void setSettingId(String settingId) {
            this.settingId = settingId;
        }

        public String getAddrHome() {
            return addrHome;
        }

        public void setAddrHome(String addrHome) {
            this.addrHome = addrHome;
        }

        public String getAddrHomeDel() {
            return addrHomeDel;
        }

        public void setAddrHomeDel(String addrHomeDel) {
            this.addrHomeDel = addrHomeDel;
        }

        public double getAddrHomeLat() {
            return addrHomeLat;
        }

        public void setAddrHomeLat(double addrHomeLat) {
            this.addrHomeLat = addrHomeLat;
        }

        public double getAddrHomeLng() {
            return addrHomeLng;
        }

        public void setAddrHomeLng(double addrHomeLng) {
            this.addrHomeLng = addrHomeLng;
        }

        public String getAddrCmpy() {
            return addrCmpy;
        }

        public void setAddrCmpy(String addrCmpy) {
            this.addrCmpy = addrCmpy;
        }

        public String getAddrCmpyDel() {
            return addrCmpyDel;
        }

        public void setAddrCmpyDel(String addrCmpyDel) {
            this.addrCmpyDel = addrCmpyDel;
        }

        public double getAddrCmpyLat() {
            return addrCmpyLat;
        }

        public void setAddrCmpyLat(double addrCmpyLat) {
            this.addrCmpyLat = addrCmpyLat;
        }

        public double getAddrCmpyLng() {
            return addrCmpyLng;
        }

        public void setAddrCmpyLng(double addrCmpyLng) {
            this.addrCmpyLng = addrCmpyLng;
        }
    }
}
