/*
 * Parsed reply with a code and a list of points, each holding a numeric shuttle type and text for
 * range area, name, area name, province and area code. There are only getters, so values come from
 * reflection and an absent list stays null.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.util.List;

/** Reply of dedicatedLine.getLinePointList. */
public class SpecialLineAddressMapBean {

    private String code;
    private List<ResponseBean> response;

    public String getCode() {
        return code;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * An int, so it reads 0 when the reply leaves it out, whereas the String fields read null.
         */
        private int shuttleType;
        private String rangeArea;
        private String name;
        private String areaName;
        private String provinceName;
        private String areaCode;

        public int getShuttleType() {
            return shuttleType;
        }

        public String getRangeArea() {
            return rangeArea;
        }

        public String getName() {
            return name;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getAreaCode() {
            return areaCode;
        }
    }
}
