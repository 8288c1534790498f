/*
 * Holds the reply code and a response carrying orderId as a string; getResponse() is null when the
 * reply has no response object.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** Reply of passenger.passGetOrderId. */
public class OrderIdFile {

    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {

        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
