/*
 * Parsed reply with a top-level message and a nested response that carries a message of its own;
 * each field is read through a getter and has no setter.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of common.getCodeByPhone. */
public class SecurityCodeData {

    private String msg;
    private ResponseBean response;

    public String getMsg() {
        return msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
