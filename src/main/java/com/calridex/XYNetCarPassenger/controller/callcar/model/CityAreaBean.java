/*
 * Holds a from city and area and a to city and area, each by name and code, plus startTitle, title
 * and initial. All eleven fields are strings with a getter and a setter, filled by callers before
 * the bean is handed on. Being Serializable, it travels whole as an extra.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.io.Serializable;

/** A special-line city or area picked from the list, passed on as extra "responseBean". */
public class CityAreaBean implements Serializable {

    /**
     * The four from fields and the four to fields mirror each other; any field left unset stays
     * null, and whoever receives the extra sees that null.
     */
    private String fromCityName;
    private String fromCityCode;
    private String fromAreaName;
    private String fromAreaCode;
    private String toCityName;
    private String toCityCode;
    private String toAreaName;
    private String toAreaCode;
    /**
     * Unlike the route fields, these three have no counterpart in CityBean.ResponseBean, so
     * copying a CityBean row into this bean leaves them null until they are set.
     */
    private String startTitle;
    private String title;
    private String initial;

    public String getFromCityName() {
        return fromCityName;
    }

    public void setFromCityName(String fromCityName) {
        this.fromCityName = fromCityName;
    }

    public String getFromCityCode() {
        return fromCityCode;
    }

    public void setFromCityCode(String fromCityCode) {
        this.fromCityCode = fromCityCode;
    }

    public String getFromAreaName() {
        return fromAreaName;
    }

    public void setFromAreaName(String fromAreaName) {
        this.fromAreaName = fromAreaName;
    }

    public String getFromAreaCode() {
        return fromAreaCode;
    }

    public void setFromAreaCode(String fromAreaCode) {
        this.fromAreaCode = fromAreaCode;
    }

    public String getToCityName() {
        return toCityName;
    }

    public void setToCityName(String toCityName) {
        this.toCityName = toCityName;
    }

    public String getToCityCode() {
        return toCityCode;
    }

    public void setToCityCode(String toCityCode) {
        this.toCityCode = toCityCode;
    }

    public String getToAreaName() {
        return toAreaName;
    }

    public void setToAreaName(String toAreaName) {
        this.toAreaName = toAreaName;
    }

    public String getToAreaCode() {
        return toAreaCode;
    }

    public void setToAreaCode(String toAreaCode) {
        this.toAreaCode = toAreaCode;
    }

    public String getStartTitle() {
        return startTitle;
    }

    public void setStartTitle(String startTitle) {
        this.startTitle = startTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }
}
