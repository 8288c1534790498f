/*
 * Serializable record of one remembered address: a place name and detailed address, city and area
 * codes, a title, an extra code, and latitude and longitude kept as strings. With only String
 * fields, an instance can be written whole to a stream or a Serializable extra, and toString
 * prints every field name and value.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.io.Serializable;

public class HistoryAddressBean implements Serializable{

    /**
     * nameResult : 地点名称
     * address : 详细地址
     * cityName : 成都市
     * cityCode : 5101
     * cityLat : 纬度
     * areaCode : 5101
     * cityLon : 经度
     * title : something ...
     * weiYiCode : 1,2
     */

    private String nameResult;
    private String address;
    private String cityName;
    /**
     * In the sample, cityCode and areaCode both read 5101. They are stored separately, and nothing
     * here keeps them in step.
     */
    private String cityCode;
    /**
     * Latitude is text, so it must be parsed before use as a coordinate; Double.parseDouble throws
     * on null or malformed text.
     */
    private String cityLat;
    private String areaCode;
    private String cityLon;
    private String title;
    private String weiYiCode;

    public String getWeiYiCode() {
        return weiYiCode;
    }

    public void setWeiYiCode(String weiYiCode) {
        this.weiYiCode = weiYiCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNameResult() {
        return nameResult;
    }

    public void setNameResult(String nameResult) {
        this.nameResult = nameResult;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCityLon() {
        return cityLon;
    }

    public void setCityLon(String cityLon) {
        this.cityLon = cityLon;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside quotes, for example address='null', because
        // string concatenation turns a null reference into that text.
        return "HistoryAddressBean{" +
                "nameResult='" + nameResult + '\'' +
                ", address='" + address + '\'' +
                ", cityName='" + cityName + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", cityLat='" + cityLat + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", cityLon='" + cityLon + '\'' +
                ", title='" + title + '\'' +
                ", weiYiCode='" + weiYiCode + '\'' +
                '}';
    }
}
