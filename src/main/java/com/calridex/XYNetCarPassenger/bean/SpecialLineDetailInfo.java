/*
 * Parsed reply for a single dedicated line, made of a result code and one response object. The
 * response repeats the line's id, name, fare and end cities and areas, and adds the departure and
 * arrival areas, the pickup and drop-off points, the opening and closing times, a note and two
 * phone numbers. Every value is exposed through a getter, with no setters, so the object is
 * read-only once it is parsed.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of dedicatedLine.getLineAllInfoById. */
public class SpecialLineDetailInfo {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    /**
     * A single object here, where the line list reply holds an array of lines.
     */
    public static class ResponseBean {

        private String lineId;
        private String lineName;
        private double price;
        private String fromCityName;
        private String fromAreaName;
        private String toCityName;
        private String toAreaName;
        private String departArea;
        private String arriveArea;
        /**
         * The point lists are held as one string each, not as lists, and this class does not parse
         * them.
         */
        private String departPointList;
        private String arrivePointList;
        /**
         * Opening and closing times are kept as text; no time parsing happens in this class.
         */
        private String lineOpenTime;
        private String lineCloseTime;
        private String lineComment;
        /**
         * Two separate numbers are kept: one for calling a car and one for service.
         */
        private String callCarPhoneNum;
        private String servicePhoneNum;

        public String getLineId() {
            return lineId;
        }

        public String getLineName() {
            return lineName;
        }

        public double getPrice() {
            return price;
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

        public String getDepartArea() {
            return departArea;
        }

        public String getArriveArea() {
            return arriveArea;
        }

        public String getDepartPointList() {
            return departPointList;
        }

        public String getArrivePointList() {
            return arrivePointList;
        }

        public String getLineOpenTime() {
            return lineOpenTime;
        }

        public String getLineCloseTime() {
            return lineCloseTime;
        }

        public String getLineComment() {
            return lineComment;
        }

        public String getCallCarPhoneNum() {
            return callCarPhoneNum;
        }

        public String getServicePhoneNum() {
            return servicePhoneNum;
        }
    }
}
