/*
 * Parsed reply holding a result code and a response with a single signature string.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of user.takeSignCore. */
public class TakeSignInfo {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String mysign;

        public String getMysign() {
            return mysign;
        }
    }
}
