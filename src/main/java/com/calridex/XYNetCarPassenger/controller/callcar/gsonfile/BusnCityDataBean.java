/*
 * Holds the business-city reply: a code and a list of rows, each giving cityName, cityCode and
 * busnCode as strings. The fields have getters only, so their names must match the reply's keys.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

import java.util.List;

/** Reply of passager.getBusnCityList. */
public class BusnCityDataBean {

    private String code;
    private List<ResponseBean> response;

    public String getCode() {
        return code;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String cityName;
        private String cityCode;
        private String busnCode;

        public String getCityName() {
            return cityName;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getBusnCode() {
            return busnCode;
        }
    }
}
