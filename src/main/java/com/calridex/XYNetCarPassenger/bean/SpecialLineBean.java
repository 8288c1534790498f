/*
 * Parsed reply listing dedicated lines. It holds a result code, the matching lines and a list of
 * sub-errors that each carry a code. Each line has its id, name, fare, a return flag, a note, and
 * the city and area names at both ends. The classes offer getters only, so every value comes from
 * whatever deserializes the reply.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of dedicatedLine.getLineInfoByFromToCode, dedicatedLine.getLineInfoByCityCode. */
public class SpecialLineBean {

    private String code;
    private List<ResponseBean> response;
    /**
     * The underscore is part of the field name, so a parser that binds fields by name reads it
     * from a key spelled the same way.
     */
    private List<SubErrorsBean> sub_errors;

    public String getCode() {
        return code;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public List<SubErrorsBean> getSub_errors() {
        return sub_errors;
    }

    /**
     * One entry per line in the reply; the list keeps the order in which the reply gives them.
     */
    public static class ResponseBean {

        private String lineId;
        private String lineName;
        private double price;
        private int isBack;
        private String lineComment;
        private String fromCityName;
        private String fromAreaName;
        private String toCityName;
        private String toAreaName;

        public String getLineId() {
            return lineId;
        }

        public String getLineName() {
            return lineName;
        }

        public double getPrice() {
            return price;
        }

        public int getIsBack() {
            return isBack;
        }

        public String getLineComment() {
            return lineComment;
        }

        public String getFromCityName() {
            return fromCityName;
        }

        public String getFromAreaName() {
            return fromAreaName;
        }

        public String getToCityName() {
            return toCityName;
        }

        public String getToAreaName() {
            return toAreaName;
        }
    }

    public static class SubErrorsBean {

        private String code;

        public String getCode() {
            return code;
        }
    }
}
