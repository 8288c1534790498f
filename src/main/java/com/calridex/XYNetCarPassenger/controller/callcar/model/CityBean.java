/*
 * Holds a destination or end-city reply: a code and a list of rows. Each row names a from city and
 * area and a to city and area, by name and code, plus a codeList of further from and to area
 * pairs. Every value is a string read through a getter and set by reflective parsing.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.util.List;

/** Reply of dedicatedLine.getDestinationByFromCity, dedicatedLine.getEndCityByFromCity. */
public class CityBean {

    private String code;
    private List<ResponseBean> response;

    public String getCode() {
        return code;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String fromCityName;
        private String fromCityCode;
        private String fromAreaName;
        private String fromAreaCode;
        private String toCityName;
        private String toCityCode;
        private String toAreaName;
        private String toAreaCode;
        /**
         * Each CodeListBean repeats only area names and codes, with no city fields, so the city
         * comes from the enclosing row; the list is null when its key is missing.
         */
        private List<CodeListBean> codeList;

        public String getFromCityName() {
            return fromCityName;
        }

        public String getFromCityCode() {
            return fromCityCode;
        }

        public String getFromAreaName() {
            return fromAreaName;
        }

        public String getFromAreaCode() {
            return fromAreaCode;
        }

        public String getToCityName() {
            return toCityName;
        }

        public String getToCityCode() {
            return toCityCode;
        }

        public String getToAreaName() {
            return toAreaName;
        }

        public String getToAreaCode() {
            return toAreaCode;
        }

        public List<CodeListBean> getCodeList() {
            return codeList;
        }

        /**
         * Uses the same area key names as the enclosing row, in its own class, so the nested list
         * parses into separate objects.
         */
        public static class CodeListBean {

            private String fromAreaName;
            private String fromAreaCode;
            private String toAreaName;
            private String toAreaCode;

            public String getFromAreaName() {
                return fromAreaName;
            }

            public String getFromAreaCode() {
                return fromAreaCode;
            }

            public String getToAreaName() {
                return toAreaName;
            }

            public String getToAreaCode() {
                return toAreaCode;
            }
        }
    }
}
