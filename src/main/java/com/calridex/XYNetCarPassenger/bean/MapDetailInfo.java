/*
 * Pairs a double distance value with an AMap LatLng position; position stays null and betweenDis
 * stays 0.0 until their setters run.
 */
package com.calridex.XYNetCarPassenger.bean;

import com.amap.api.maps.model.LatLng;

public class MapDetailInfo {

    private double betweenDis;
    private LatLng position;

    public double getBetweenDis() {
        return betweenDis;
    }

    public void setBetweenDis(double betweenDis) {
        this.betweenDis = betweenDis;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
