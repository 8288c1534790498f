/*
 * A list of entries with toName, toCode and price, and no code field at the top level.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of intercity.getToCityByFromCity. */
public class InterCityListInfo {

    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String toName;
        private String toCode;
        /**
         * Boxed, so a missing price reads as null and throws NullPointerException if it is
         * unboxed.
         */
        private Double price;

        public String getToName() {
            return toName;
        }

        public String getToCode() {
            return toCode;
        }

        public Double getPrice() {
            return price;
        }
    }
}
