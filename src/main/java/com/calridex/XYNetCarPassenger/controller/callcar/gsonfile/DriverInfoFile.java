/*
 * Holds a pushed message: code, msg, optionType and driverId as strings, plus response parsed as
 * this package's Response driver card. optionType is a string, so compare it with equals, not ==.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** A push message body (optionType 1-8); response is the driver card. */
public class DriverInfoFile {

    private String code;
    private String msg;
    private String optionType;
    private String driverId;
    private Response response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOptionType() {
        return optionType;
    }

    public String getDriverId() {
        return driverId;
    }

    public Response getResponse() {
        return response;
    }
}
