/*
 * Holds the price reply: a code and a response with luxury, business and comfort prices.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

/** Reply of order.getAllFuturePrice. */
public class CallCraPriceBean {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * Boxed Doubles, so each is null when the reply omits that price; unboxing one without a
         * null check throws NullPointerException.
         */
        private Double luxuryPrice;
        private Double businessPrice;
        private Double comfortPrice;

        public Double getLuxuryPrice() {
            return luxuryPrice;
        }

        public Double getBusinessPrice() {
            return businessPrice;
        }

        public Double getComfortPrice() {
            return comfortPrice;
        }
    }
}
