/*
 * Holds the reply code and a response with one string, state; getResponse() is null when the reply
 * has no response object.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** Reply of passengers.passNoPayOrder. */
public class NoPayDetailFile {

    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {

        private String state;

        public String getState() {
            return state;
        }
    }
}
