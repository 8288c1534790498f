/*
 * Holds the reply code and a response whose tripStatus is a primitive int. A missing tripStatus
 * key reads as 0, while a missing response object leaves getResponse() null.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** Reply of passenger.getDriverInfoAndTripStatus. */
public class DriverInfoResponse {

    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {

        private int tripStatus;

        public int getTripStatus() {
            return tripStatus;
        }
    }
}
