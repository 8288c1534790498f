/*
 * Holds a reply whose own code sits beside a nested response that carries a second code and a msg.
 * The two codes are read separately, through getCode() and through getResponse().getCode().
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** Reply of rent.cancelOrder. */
public class RentCancelOrderFile {

    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {

        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
