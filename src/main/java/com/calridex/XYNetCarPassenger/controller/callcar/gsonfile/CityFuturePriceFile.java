/*
 * Holds a price reply: a code and a response whose totalPrice is kept as a string, so callers must
 * parse it before doing arithmetic.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** Reply of order.getCityFuturePrice, order.getFlyPrice. */
public class CityFuturePriceFile {

    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {

        private String totalPrice;

        public String getTotalPrice() {
            return totalPrice;
        }
    }
}
